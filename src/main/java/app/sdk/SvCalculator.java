/*
 * Derives the sv value sent in the request extras: an MD5 over SDK configuration values, where the
 * game ID's last digit chooses which ID leads the string.
 */
package app.sdk;

import android.text.TextUtils;

import com.zaldenia.sdk.common.manager.ConfigManager;

import utils.Md5Utils;

public class SvCalculator {
    public String computeSv() {
        String gameId = ConfigManager.CONFIG_MANAGER.getSdkParam().getGameId();
        if (TextUtils.isEmpty(gameId)) {
            // An empty game ID gives null.
            return null;
        }
        String lastLetterStr = gameId.substring(gameId.length() - 1, gameId.length());
        // The last character must be a digit, or parseInt throws NumberFormatException.
        int lastLetter = Integer.parseInt(lastLetterStr);
        // An even digit selects the app ID and an odd one selects the game ID. For gameId "1234"
        // the digit is 4, so the string starts with the app ID followed by "4".
        String targetString = lastLetter % 2 == 0 ? ConfigManager.CONFIG_MANAGER.getSdkParam().getmAppID() : gameId;
        String rawString = targetString + lastLetter + ConfigManager.CONFIG_MANAGER.getSdkParam().getAppKey() + ConfigManager.CONFIG_MANAGER.getSdkParam().getFacebookAppID()+ConfigManager.CONFIG_MANAGER.getSdkParam().getAppsFlyerKey();

        // 取出rawString 中前两个字符，交换位置
        String changedString = StringScrambler.swapHalvesAt(rawString, 2);
        // The MD5 is taken after swapHalvesAt has moved the first two characters to the end.
        return Md5Utils.md5(changedString);
    }
}
