package d.m.a.v.w.inbound

import okhttp3.RequestBody
import app.chat.sdk.exception.SdkException

/**
 * API 요청 생성을 위한 인터페이스입니다.
 *
 * 응답 데이터 생성에 대한 변수 처리를 담당합니다.
 */
interface ApiRequest4 : ApiRequest {
    /**
     * This has the same shape as ApiRequest3 but is a separate type, so an ApiRequest4 is not an
     * ApiRequest3.
     */
    @get:Throws(SdkException::class)
    val responseBody: RequestBody
}
