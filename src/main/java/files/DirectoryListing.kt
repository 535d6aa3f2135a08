/*
 * Lists the directory entries whose names match a glob; by default every entry matches.
 */
package files

import java.nio.file.Files
import java.nio.file.Path

internal class DirectoryListing : FileOps() {
  companion object {
    @JvmStatic
    fun Path.listMatching(glob: String = "*"): List<Path> {
      // use closes the directory stream even if reading it fails.
      return Files.newDirectoryStream(this, glob).use { it.toList() }
    }
  }
}
