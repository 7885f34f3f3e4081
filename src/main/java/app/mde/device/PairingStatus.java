package app.mde.device;

// 페어링 상태
public enum PairingStatus {
    /**
     * Used as EnumMap keys, so map iteration follows this order.
     */
    NONE,       // 페어링 상태 없음
    WAITING,    // 페어링 대기 중
    NO_SAK,     // SAK 없음
    TOKEN       // 토큰 상태
}
