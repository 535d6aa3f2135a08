/*
 * Checks that listMatching returns only the entries that match a glob, or every entry when no glob
 * is given; the order is not promised, hence the sort.
 */
package files

import files.DirectoryListing.Companion.listMatching
import org.junit.Assert.assertEquals
import org.junit.Test
import java.nio.file.Files

class DirectoryListingTest {
    @Test
    fun listsTheEntriesThatMatchTheGlob() {
        val dir = Files.createTempDirectory("listing")
        listOf("a.apk", "b.apk", "c.txt").forEach { Files.createFile(dir.resolve(it)) }
        assertEquals(listOf("a.apk", "b.apk"), dir.listMatching("*.apk").map { it.fileName.toString() }.sorted())
        assertEquals(3, dir.listMatching().size)
        dir.toFile().deleteRecursively()
    }
}
