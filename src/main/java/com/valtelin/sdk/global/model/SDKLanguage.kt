/*
 * Lists the SDK's supported locales as language tag and country code pairs, and maps an incoming
 * language and country back to one of them, with country taking priority.
 */
package com.valtelin.sdk.global.model

enum class SDKLanguage(val language: String, val country: String) {
    SIMPLIFIED_CHINESE("zh-CN", "CN"),/*简体中文*/
    ENGLISH("en-US", "US"),/*英语*/
    TRADITIONAL_CHINESE("zh-TW", "TW"),/*繁体中文*/
    HK("zh-TW", "HK"),/*香港*/
    MO("zh-TW", "MO"),/*澳门*/
    VIETNAMESE("vi-VN", "VN"),/*越南语*/
    THAI("th-TH", "TH"),/*泰文*/
    KOREAN("ko-KR", "KR"),/*韩文*/
    JAPANESE("ja-JP", "JP"),/*日语*/
    FRENCH("fr-FR", "FR"),/*法语*/
    GERMAN("de-DE", "DE"),/*德语*/
    PORTUGUESE("pt-PT", "PT"),/*葡萄牙语*/
    SPANISH("es-ES", "ES"),/*西班牙语*/
    RUSSIAN("ru-RU", "RU"),/*俄语*/
    TURKISH("tr-TR", "TR"),/*土耳其语*/
    ITALY("it-IT", "IT"),/*意大利语*/
    ARABIC("ar-SA", "SA"),/*阿拉伯语*/
    INDONESIA("in-ID", "ID"),/*印尼语*/
    MALAY("ms-MY", "MY"),/*马来语*/
    DUTCH("nl-NL", "NL"),/*荷兰语*/
    POLAND("pl-PL", "PL");/*波兰语*/

    /**
     * Appends country to the already-hyphenated tag, e.g. ENGLISH gives en-US-US.
     */
    override fun toString(): String {
        return "$language-$country"
    }

    companion object {
        /**
         * @param language 语言码
         * @param country  国家/地区码
         */
        fun fromLanguage(language: String?, country: String?): SDKLanguage? {
            // 国家/地区码完全匹配优先，语言码次之
            for (lang in values()) {
                // A case-insensitive country match wins regardless of language: fromLanguage("en",
                // "tw") returns TRADITIONAL_CHINESE. A null country matches no entry.
                if (lang.country.equals(country, ignoreCase = true)) {
                    return lang
                }
            }
            if (null != language) {
                for (lang in values()) {
                    // Substring match on the full tag, first in declaration order: "zh" matches
                    // SIMPLIFIED_CHINESE before TRADITIONAL_CHINESE, HK or MO, which share zh-TW.
                    if (lang.language.contains(language)) {
                        return lang
                    }
                }
            }
            return null
        }
    }
}
