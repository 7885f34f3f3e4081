package app.mde.device;

// 인증 방법
public enum AuthMethod {
    /**
     * ordinal() follows declaration order, so inserting a constant shifts the ones after it.
     */
    NONE,               // 인증 없음
    ACCOUNT,            // 계정 인증
    PIN_CODE,           // PIN 코드 인증
    SAK,                // SAK 인증
    PRE_SHARED_KEY      // 사전 공유 키 인증
}
