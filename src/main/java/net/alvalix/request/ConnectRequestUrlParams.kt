/*
 * Holds the values for a connection request's URL query: the OS, SDK and app identifiers, a user
 * agent, a fixed list of requested keys, credentials and integer flags. The secondary constructor
 * derives every value from an AppSession and URL-encodes the text values. copy, equals, hashCode
 * and toString give value semantics over all eleven fields, in the manner of a data class.
 */
package net.alvalix.request

import app.chat.core.AppSession
import app.util.Either
import app.util.urlEncode

class ConnectRequestUrlParams(
    private val osVersion: String,
    private val sdkVersion: String,
    private val appId: String,
    val appVersion: String?,
    val extensionUserAgent: String?,
    val additionalData: String?,
    val tokenOrKey: Either<Pair<String, String?>, String>,
    val active: Int,
    val expiringSession: Int?,
    val includePollDetails: Int?,
    val useLocalCache: Int?
) {
    /**
     * appVersion is null when externalId is null, when it encodes to null, or when it encodes to
     * blank. active is always 0 or 1, while the other three flags are 1 or null, never 0.
     */
    constructor(userId: String, authToken: String?, context: AppSession, joinToken: String?) : this(
        osVersion = context.osVersion,
        sdkVersion = context.sdkVersion,
        appId = context.appId,
        appVersion = context.externalId?.let(::urlEncode)?.takeIf(String::isNotBlank),
        extensionUserAgent = urlEncode(context.buildUserAgent()),
        additionalData = urlEncode(getJoinedKeys()),
        tokenOrKey = if (context.subscription != null && joinToken != null) {
            // A join token is used only if the session has a subscription and joinToken is
            // non-null, and it falls back to the raw token if urlEncode returns null.
            Either.EitherRight<Pair<String, String?>, String>(urlEncode(joinToken) ?: joinToken)
        } else {
            // Otherwise the encoded user id (raw if encoding yields null) is paired with the
            // encoded auth token, and a null authToken leaves the second component null.
            Either.Credentials<Pair<String, String?>, String>((urlEncode(userId) ?: userId) to authToken?.let(::urlEncode))
        },
        active = if (context.consentGranted) 1 else 0,
        expiringSession = if (context.config != null) 1 else null,
        includePollDetails = if (context.tagManager.isEnabled()) 1 else null,
        useLocalCache = if (context.enabled) 1 else null
    )

    /**
     * Every argument defaults to the current field, so copy(active = 0) changes only active and
     * keeps the same tokenOrKey instance.
     */
    fun copy(
        osVersion: String = this.osVersion,
        sdkVersion: String = this.sdkVersion,
        appId: String = this.appId,
        appVersion: String? = this.appVersion,
        extensionUserAgent: String? = this.extensionUserAgent,
        additionalData: String? = this.additionalData,
        tokenOrKey: Either<Pair<String, String?>, String> = this.tokenOrKey,
        active: Int = this.active,
        expiringSession: Int? = this.expiringSession,
        includePollDetails: Int? = this.includePollDetails,
        useLocalCache: Int? = this.useLocalCache
    ): ConnectRequestUrlParams {
        return ConnectRequestUrlParams(
            osVersion,
            sdkVersion,
            appId,
            appVersion,
            extensionUserAgent,
            additionalData,
            tokenOrKey,
            active,
            expiringSession,
            includePollDetails,
            useLocalCache
        )
    }

    /**
     * Compares all eleven fields, including the private ones, and relies on Either's own equals
     * for tokenOrKey.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || other is ConnectRequestUrlParams &&
            osVersion == other.osVersion &&
            sdkVersion == other.sdkVersion &&
            appId == other.appId &&
            appVersion == other.appVersion &&
            extensionUserAgent == other.extensionUserAgent &&
            additionalData == other.additionalData &&
            tokenOrKey == other.tokenOrKey &&
            active == other.active &&
            expiringSession == other.expiringSession &&
            includePollDetails == other.includePollDetails &&
            useLocalCache == other.useLocalCache
    }

    /**
     * Folds the same fields as equals in declaration order with multiplier 31, counting nulls as
     * 0, so equal objects hash equally; active is added as its raw Int value.
     */
    override fun hashCode(): Int {
        var h = osVersion.hashCode()
        h = h * 31 + sdkVersion.hashCode()
        h = h * 31 + appId.hashCode()
        h = h * 31 + (appVersion?.hashCode() ?: 0)
        h = h * 31 + (extensionUserAgent?.hashCode() ?: 0)
        h = h * 31 + (additionalData?.hashCode() ?: 0)
        h = h * 31 + tokenOrKey.hashCode()
        h = h * 31 + active
        h = h * 31 + (expiringSession?.hashCode() ?: 0)
        h = h * 31 + (includePollDetails?.hashCode() ?: 0)
        h = h * 31 + (useLocalCache?.hashCode() ?: 0)
        return h
    }

    override fun toString(): String {
        return "ConnectRequestUrlParams(osVersion=$osVersion, sdkVersion=$sdkVersion, appId=$appId, appVersion=$appVersion, extensionUserAgent=$extensionUserAgent, additionalData=$additionalData, tokenOrKey=$tokenOrKey, active=$active, expiringSession=$expiringSession, includePollDetails=$includePollDetails, useLocalCache=$useLocalCache)"
    }

    companion object {
        /**
         * Produces "premium_feature_list,file_upload_size_limit,application_attributes,emoji_hash"
         * with no spaces, which the constructor then URL-encodes into additionalData.
         */
        private fun getJoinedKeys(): String {
            return listOf(
                "premium_feature_list",
                "file_upload_size_limit",
                "application_attributes",
                "emoji_hash"
            ).joinToString(",")
        }
    }
}
