package com.vk.dto.common.id

import android.os.Parcelable
import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import kotlinx.parcelize.Parcelize

/**
 * Id of a user or, when negative, of a community. The API sends it as a plain number.
 */
@Parcelize
@JsonAdapter(UserId.GsonAdapter::class)
data class UserId(val value: Long) : Parcelable {

    class GsonAdapter : TypeAdapter<UserId>() {
        override fun write(out: JsonWriter, id: UserId?) {
            if (id == null) out.nullValue() else out.value(id.value)
        }

        override fun read(reader: JsonReader): UserId = UserId(reader.nextLong())
    }

    companion object {
        @JvmField
        val DEFAULT = UserId(0)
    }
}
