/*
 * Registration statistics report that sends a command, a type, the game id and a sign to the
 * register stat route of the mobile log host.
 */
package com.zaltatro.game.sdk.request;

import android.content.Context;

import java.util.HashMap;

import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.utils.SignKeyUtil;
import com.zaltatro.game.sdk.utils.SignUtil2;

public class RegisterStatRequest extends BaseStatRequest {

    private int command;
    private int type;

    public RegisterStatRequest(Context context, int command, int type) {
        super(context);
        this.command = command;
        this.type = type;
    }

    @Override
    public void fillParams(HashMap<String, String> params) {
        params.put("cmd", String.valueOf(command));
        params.put("type", String.valueOf(type));
        params.put("gameid", String.valueOf(GameSdk.getGameId()));
        // The sign is the MD5 hex of command, type and SignKeyUtil's key joined with no separator;
        // command 3 and type 1 hash "31" followed by the key. The game id is sent but is not part
        // of the signed string.
        params.put("sign", SignUtil2
                .md5Hex(new StringBuilder().append(command).append(type)
                        .append(SignKeyUtil.getKey()).toString()));
    }

    @Override
    public String getUrl() {
        return "https://gamemobilelog.example/index.php?r=SdkRegister/RegisterStat";
    }

    @Override
    public int getRequestType() {
        return 1;
    }

}
