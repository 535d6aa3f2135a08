package com.vk.superapp.api.internal.extensions

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.internal.ApiCommand
import com.vk.superapp.api.core.SuperappApiCore
import com.vk.superapp.api.generated.ApiMethodCall
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONObject

/**
 * A generated method call made a request: signed with the signed-in user's token unless given its
 * own credentials or let go without any.
 */
class SuperappApiRequest<T>(private val call: ApiMethodCall<*>, private val parse: (JSONObject) -> T) : ApiCommand<T>() {
    private val extraParams = LinkedHashMap<String, String>()
    private var accessToken: String? = null

    /** The call goes without a user's token. */
    fun allowNoAuth() {
        accessToken = ""
    }

    /** The call is signed with [accessToken] instead of the signed-in user's. */
    fun withCredentials(accessToken: String, secret: String?) = apply { this.accessToken = accessToken }

    internal fun addParam(name: String, value: String) {
        extraParams[name] = value
    }

    /**
     * The request run on the shared API manager on an I/O thread, once for each subscription; its answer comes on the
     * main thread, where the caller may show a dialog.
     */
    fun toObservable(): Observable<T & Any> =
        Observable.fromCallable { execute(SuperappApiCore.apiManager)!! }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    override fun onExecute(manager: VKApiManager): T =
        parse(manager.call(call.method, call.params + extraParams, accessToken))
}

/** The request that gives the method's parsed answer. */
fun <T> ApiMethodCall<T>.toRequest(): SuperappApiRequest<T> = SuperappApiRequest(this, parse)

fun <T> ApiMethodCall<T>.toApiRequest(): SuperappApiRequest<T> = toRequest()

fun <T> ApiMethodCall<T>.toSuperappRequest(): SuperappApiRequest<T> = toRequest()

/** The request that gives the server's whole answer. */
fun ApiMethodCall<*>.toJsonRequest(): SuperappApiRequest<JSONObject> = SuperappApiRequest(this) { it }

/** A stat event request names the kit as its source. */
fun SuperappApiRequest<*>.setupEventsRequest() = addParam("source", SuperappApiCore.getStatSource())

/** A tracking request names the kit as its source. */
fun SuperappApiRequest<*>.setupTrackingRequest() = addParam("source", SuperappApiCore.getStatSource())

/** How the API's answers read into the kit's types: names in snake_case, enums by their names. */
object ApiJson {
    val gson: Gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
}

/** The kit's request of [method] with [params] (null ones left out); the answer's "response" is read into [T]. */
inline fun <reified T> apiCall(method: String, vararg params: Pair<String, Any?>): SuperappApiRequest<T> =
    ApiMethodCall(method, mapOf(*params)) { json ->
        ApiJson.gson.fromJson<T>(JsonParser.parseString(json.toString()).asJsonObject.get("response"), object : TypeToken<T>() {}.type)
    }.toRequest()
