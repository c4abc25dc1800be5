/*
 * Stand-in for the Efun platform SDK (a third-party sign-in and billing platform): the languages its screens can show.
 */
package com.efun.sdk.entrance.constant;

public enum EfunLanguageEnum {
    en_US, zh_CH, zh_HK, ko_KR, ja_JP, en_ID, th_TH, vi_VN, ar_AE, ru_RU, de_DE, pt_PT, fr_FR, tr_TR, es_ES
}
