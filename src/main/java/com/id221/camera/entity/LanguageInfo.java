package com.id221.camera.entity;

/**
 * 语言类型
 */
public class LanguageInfo {

    /**
     * 简体中文
     */
    public static final String kLanguageZh = "language_zh_cn_new";

    /**
     * 繁体中文
     */
    public static final String kLanguageZhHant = "language_zh_hant_new";

    /**
     * 英语
     */
    public static final String kLanguageEn = "language_english_new";

    /**
     * 韩语
     */
    public static final String kLanguageKr = "language_korean_new";

    /**
     * 泰语
     */
    public static final String kLanguageTh = "language_thai_new";
}
