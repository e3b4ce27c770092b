/*
 * A null-tolerant layer over GlobalLoginDao: every getter forwards to one DAO read and turns a
 * missing context or a null answer into "", and the two savers forward only when a context is
 * given. Nothing is cached here, so every call reaches GlobalLoginDao again, and a save followed
 * by a read returns whatever GlobalLoginDao then holds.
 */
package com.valtelin.sdk.storage

import android.content.Context
import com.valtelin.sdk.login.GlobalLoginDao

/**
 * The stored values behind UserInfoManager's cached fields, read from and written to
 * [GlobalLoginDao]. Without a context nothing is read ("" is returned) and nothing is saved.
 */
object Prefs {

    /**
     * Inline, so the getter lambda costs no object; context?.let skips it on null, and the elvis
     * catches both that case and a null the getter returns, e.g. an unstored name gives "" rather
     * than null.
     */
    private inline fun read(context: Context?, getter: (Context) -> String?): String {
        return context?.let(getter) ?: ""
    }

    fun saveDmmGamesId(context: Context?, dmmGamesId: String, dmmGamesIdSignature: String) {
        // Without a context the save is dropped with no error, so callers can't tell it was
        // skipped.
        context ?: return
        // Id and signature go to GlobalLoginDao in one call but are read back one at a time by the
        // two getters below.
        GlobalLoginDao.saveDmmGamesId(context, dmmGamesId, dmmGamesIdSignature)
    }

    fun getDmmGamesId(context: Context?): String = read(context) { GlobalLoginDao.getDmmGamesId(it) }

    fun getDmmGamesIdSignature(context: Context?): String = read(context) { GlobalLoginDao.getDmmGamesIdSignature(it) }

    fun getDisplayName(context: Context?): String = read(context) { GlobalLoginDao.getDisplayName(it) }

    fun saveGoogleLoginLib(context: Context?, googleLoginLib: String) {
        context ?: return
        GlobalLoginDao.setGoogleLoginLib(context, googleLoginLib)
    }

    fun getGoogleLoginLib(context: Context?): String = read(context) { GlobalLoginDao.getGoogleLoginLib(it) }

    /**
     * The bind-status getters each read one separate stored text; what the text holds is decided
     * by GlobalLoginDao and not checked here.
     */
    fun getBindStatus(context: Context?): String = read(context) { GlobalLoginDao.getThirdBindStatus(it) }

    fun getBindEmail(context: Context?): String = read(context) { GlobalLoginDao.getEmailBindStatus(it) }

    fun getBindPhone(context: Context?): String = read(context) { GlobalLoginDao.getPhoneBindStatus(it) }

    fun getBindPGS(context: Context?): String = read(context) { GlobalLoginDao.getPgsBindStatus(it) }

    fun getBindGooglePlay(context: Context?): String = read(context) { GlobalLoginDao.getGoogleBindStatus(it) }

    fun getBindFacebook(context: Context?): String = read(context) { GlobalLoginDao.getFacebookBindStatus(it) }

    fun getBindTwitter(context: Context?): String = read(context) { GlobalLoginDao.getTwitterBindStatus(it) }

    fun getBindLine(context: Context?): String = read(context) { GlobalLoginDao.getLineBindStatus(it) }

    fun getBindNaver(context: Context?): String = read(context) { GlobalLoginDao.getNaverBindStatus(it) }

    fun getBindHuawei(context: Context?): String = read(context) { GlobalLoginDao.getHuaweiBindStatus(it) }

    fun getBindVK(context: Context?): String = read(context) { GlobalLoginDao.getVkBindStatus(it) }

    /**
     * From here on each provider has a name getter and an account getter, each a separate read
     * with the same "" fallback.
     */
    fun getGpName(context: Context?): String = read(context) { GlobalLoginDao.getGoogleName(it) }

    fun getGpAccount(context: Context?): String = read(context) { GlobalLoginDao.getGoogleAccount(it) }

    fun getFbName(context: Context?): String = read(context) { GlobalLoginDao.getFacebookName(it) }

    fun getFbAccount(context: Context?): String = read(context) { GlobalLoginDao.getFacebookAccount(it) }

    fun getTwName(context: Context?): String = read(context) { GlobalLoginDao.getTwitterName(it) }

    fun getTwAccount(context: Context?): String = read(context) { GlobalLoginDao.getTwitterAccount(it) }

    fun getLineName(context: Context?): String = read(context) { GlobalLoginDao.getLineName(it) }

    fun getLineAccount(context: Context?): String = read(context) { GlobalLoginDao.getLineAccount(it) }

    fun getNaverName(context: Context?): String = read(context) { GlobalLoginDao.getNaverName(it) }

    fun getNaverAccount(context: Context?): String = read(context) { GlobalLoginDao.getNaverAccount(it) }

    fun getHuaweiName(context: Context?): String = read(context) { GlobalLoginDao.getHuaweiName(it) }

    fun getHuaweiAccount(context: Context?): String = read(context) { GlobalLoginDao.getHuaweiAccount(it) }

    fun getVkName(context: Context?): String = read(context) { GlobalLoginDao.getVkName(it) }

    fun getVkAccount(context: Context?): String = read(context) { GlobalLoginDao.getVkAccount(it) }
}
