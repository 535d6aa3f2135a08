/*
 * Checks Gson parsing of generated DTOs. The two sealed DTOs with registered Deserializers pick
 * their subclass from the "type" field, enum fields map from their API values, and owner_id
 * becomes a UserId. An unknown type must fail to parse.
 */
package com.vk.api.generated

import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.vk.api.generated.market.dto.MarketMarketAlbumDto
import com.vk.api.generated.superAppShowcase.dto.SuperAppShowcaseSubscribeTileForegroundDto
import com.vk.api.generated.uxpolls.dto.UxpollsQuestionDto
import com.vk.dto.common.id.UserId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GeneratedDtoParsingTest {
    /**
     * Only the two sealed types get a registered deserializer; the album is parsed without one.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapter(UxpollsQuestionDto::class.java, UxpollsQuestionDto.Deserializer())
        .registerTypeAdapter(SuperAppShowcaseSubscribeTileForegroundDto::class.java, SuperAppShowcaseSubscribeTileForegroundDto.Deserializer())
        .create()

    @Test
    fun sealedDtosPickTheirClassByType() {
        // "grade" selects UxpollsQuestionTypeGradeDto, and grade_max 5 lands in gradeMax.
        val question = gson.fromJson("""{"type":"grade","id":3,"statement":"s","grade_max":5}""", UxpollsQuestionDto::class.java)
        assertEquals(UxpollsQuestionDto.UxpollsQuestionTypeGradeDto::class, question::class)
        assertEquals(5, (question as UxpollsQuestionDto.UxpollsQuestionTypeGradeDto).gradeMax)
        // The "text" type selects the text foreground, and "secondary" maps to StyleDto.SECONDARY.
        val tile = gson.fromJson("""{"type":"text","text":"t","style":"secondary"}""", SuperAppShowcaseSubscribeTileForegroundDto::class.java)
        assertEquals(SuperAppShowcaseSubscribeTileForegroundDto.SuperAppShowcaseTileForegroundTextDto.StyleDto.SECONDARY,
            (tile as SuperAppShowcaseSubscribeTileForegroundDto.SuperAppShowcaseTileForegroundTextDto).style)
        // A type with no matching subclass must throw; either exception class is accepted.
        val failure = runCatching { gson.fromJson("""{"type":"video"}""", UxpollsQuestionDto::class.java) }.exceptionOrNull()
        assertTrue(failure is IllegalStateException || failure is JsonParseException)
    }

    @Test
    fun albumReadsOwnerIdAndEnumByApiName() {
        // owner_id -77 becomes UserId(-77) with its sign kept; the type string "1" must map to
        // MARKET_SERVICES, so the enum is matched by its API value and not by its constant name.
        val album = gson.fromJson("""{"id":1,"owner_id":-77,"title":"a","count":2,"updated_time":3,"type":"1"}""", MarketMarketAlbumDto::class.java)
        assertEquals(UserId(-77), album.ownerId)
        assertEquals(MarketMarketAlbumDto.TypeDto.MARKET_SERVICES, album.type)
    }
}
