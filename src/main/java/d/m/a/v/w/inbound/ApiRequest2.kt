package d.m.a.v.w.inbound

/**
 * API 요청 생성을 위한 인터페이스입니다.
 *
 * GET 요청 등에 시용되는 URL 파라미터 처리를 변수로 처리합니다.
 */
interface ApiRequest2 : ApiRequest {
    /**
     * buildMultiParamUrl reads this, and null or empty adds no query parameters.
     */
    val params: Map<String, String>? get() = null
    val multiParams: Map<String, Collection<String>>? get() = null
}
