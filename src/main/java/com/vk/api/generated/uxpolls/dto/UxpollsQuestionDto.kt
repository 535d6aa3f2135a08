/*
 * Models UX poll questions as a sealed family of Gson-mapped, Parcelable data classes, one per
 * question kind. The nested Deserializer reads the JSON "type" string and passes the same JSON
 * back to Gson's context with the matching concrete class, whose JsonKey annotations then fill its
 * fields. Every subclass shares id, statement, type and nullable conditions, and adds only what
 * its kind needs. The "type" string is thus read twice: once to choose the class, once into that
 * class's one-constant TypeDto enum.
 */
package com.vk.api.generated.uxpolls.dto

import android.os.Parcelable
import com.google.gson.annotations.SerializedName as JsonKey
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import kotlinx.parcelize.Parcelize
import java.lang.reflect.Type

@Parcelize
sealed class UxpollsQuestionDto : Parcelable {

    /**
     * Runs only where Gson has it registered for UxpollsQuestionDto; the subclasses carry no
     * deserializer of their own.
     */
    class Deserializer : JsonDeserializer<UxpollsQuestionDto> {

        // Picks the concrete question class from the "type" field
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext,
        ): UxpollsQuestionDto {
            // asJsonObject throws if the element is not a JSON object, such as an array or a bare
            // string.
            val jsonObject = json.asJsonObject
            // A missing "type" key gives null here and, like any unlisted string such as "slider",
            // reaches the else branch, which throws IllegalStateException with "no mapping for the
            // type:null" or "no mapping for the type:slider".
            return when (val type = jsonObject.get("type")?.asString) {
                "open" -> context.deserialize<UxpollsQuestionTypeOpenDto>(json, UxpollsQuestionTypeOpenDto::class.java)
                "selection" -> context.deserialize<UxpollsQuestionTypeSelectionDto>(json, UxpollsQuestionTypeSelectionDto::class.java)
                "checkboxes" -> context.deserialize<UxpollsQuestionTypeCheckboxesDto>(json, UxpollsQuestionTypeCheckboxesDto::class.java)
                "grade" -> context.deserialize<UxpollsQuestionTypeGradeDto>(json, UxpollsQuestionTypeGradeDto::class.java)
                "star_rating" -> context.deserialize<UxpollsQuestionTypeStarRatingDto>(json, UxpollsQuestionTypeStarRatingDto::class.java)
                "faces_rating" -> context.deserialize<UxpollsQuestionTypeFacesRatingDto>(json, UxpollsQuestionTypeFacesRatingDto::class.java)
                else -> error("no mapping for the type:$type")
            }
        }
    }

    /**
     * Has no fields beyond the four that every question shares.
     */
    @Parcelize
    data class UxpollsQuestionTypeFacesRatingDto(
        @JsonKey("id")
        val id: Int,
        @JsonKey("statement")
        val statement: String,
        @JsonKey("type")
        val type: TypeDto,
        @JsonKey("conditions")
        val conditions: UxpollsConditionDto?,
    ) : UxpollsQuestionDto() {
        /**
         * The JsonKey on the constant maps the JSON string "faces_rating" to FACES_RATING, and
         * value holds the same string; each TypeDto below follows this pattern.
         */
        @Parcelize
        enum class TypeDto(val value: String) : Parcelable {
            @JsonKey("faces_rating")
            FACES_RATING("faces_rating"),
        }
    }

    /**
     * Both scale ends and both labels are nullable, so code that draws the scale must cope with
     * any of the four being absent.
     */
    @Parcelize
    data class UxpollsQuestionTypeGradeDto(
        @JsonKey("id")
        val id: Int,
        @JsonKey("statement")
        val statement: String,
        @JsonKey("type")
        val type: TypeDto,
        @JsonKey("conditions")
        val conditions: UxpollsConditionDto?,
        @JsonKey("grade_min")
        val gradeMin: Int?,
        @JsonKey("grade_min_description")
        val gradeMinDescription: String?,
        @JsonKey("grade_max")
        val gradeMax: Int?,
        @JsonKey("grade_max_description")
        val gradeMaxDescription: String?,
    ) : UxpollsQuestionDto() {
        @Parcelize
        enum class TypeDto(val value: String) : Parcelable {
            @JsonKey("grade")
            GRADE("grade"),
        }
    }

    /**
     * openAnswerPlaceholder is the only extra field and may be null.
     */
    @Parcelize
    data class UxpollsQuestionTypeOpenDto(
        @JsonKey("id")
        val id: Int,
        @JsonKey("statement")
        val statement: String,
        @JsonKey("type")
        val type: TypeDto,
        @JsonKey("conditions")
        val conditions: UxpollsConditionDto?,
        @JsonKey("open_answer_placeholder")
        val openAnswerPlaceholder: String?,
    ) : UxpollsQuestionDto() {
        @Parcelize
        enum class TypeDto(val value: String) : Parcelable {
            @JsonKey("open")
            OPEN("open"),
        }
    }

    /**
     * Has the same fields as the checkboxes class, so after parsing only TypeDto tells the two
     * apart; variants may be null, which is distinct from an empty list.
     */
    @Parcelize
    data class UxpollsQuestionTypeSelectionDto(
        @JsonKey("id")
        val id: Int,
        @JsonKey("statement")
        val statement: String,
        @JsonKey("type")
        val type: TypeDto,
        @JsonKey("conditions")
        val conditions: UxpollsConditionDto?,
        @JsonKey("variants")
        val variants: List<UxpollsQuestionVariantDto>?,
    ) : UxpollsQuestionDto() {
        @Parcelize
        enum class TypeDto(val value: String) : Parcelable {
            @JsonKey("selection")
            SELECTION("selection"),
        }
    }

    @Parcelize
    data class UxpollsQuestionTypeCheckboxesDto(
        @JsonKey("id")
        val id: Int,
        @JsonKey("statement")
        val statement: String,
        @JsonKey("type")
        val type: TypeDto,
        @JsonKey("conditions")
        val conditions: UxpollsConditionDto?,
        @JsonKey("variants")
        val variants: List<UxpollsQuestionVariantDto>?,
    ) : UxpollsQuestionDto() {
        @Parcelize
        enum class TypeDto(val value: String) : Parcelable {
            @JsonKey("checkboxes")
            CHECKBOXES("checkboxes"),
        }
    }

    /**
     * ratingMax stays null when "rating_max" is absent; no default maximum is applied here.
     */
    @Parcelize
    data class UxpollsQuestionTypeStarRatingDto(
        @JsonKey("id")
        val id: Int,
        @JsonKey("statement")
        val statement: String,
        @JsonKey("type")
        val type: TypeDto,
        @JsonKey("conditions")
        val conditions: UxpollsConditionDto?,
        @JsonKey("rating_max")
        val ratingMax: Int?,
    ) : UxpollsQuestionDto() {
        @Parcelize
        enum class TypeDto(val value: String) : Parcelable {
            @JsonKey("star_rating")
            STAR_RATING("star_rating"),
        }
    }
}
