/*
 * Reads a server reply into an update type and a package address, on top of the base ResponseData
 * parsing.
 */
package cn.uc.gamesdk.sa.plugin.init.protocol;

import cn.uc.gamesdk.sa.iface.protocol.model.ResponseData;

import org.json.JSONObject;

/**
 * 服务器响应实体类
 */
public class UpdateResponse extends ResponseData {

    private int updType;
    // 更新包地址
    private String pkgAddr;

    @Override
    public boolean parseFrom(JSONObject jsonObject) {

        boolean rt = false;

        // Returns true only when the base parse passes and a "data" object is present; a missing
        // upd_type reads as 0 and a missing pkg_addr as an empty string.
        if (super.parseFrom(jsonObject)) {
            JSONObject jsonData = jsonObject.optJSONObject(UpdateProtocolConstants.dataKey);
            if (null != jsonData) {
                updType = jsonData.optInt(UpdateProtocolConstants.updTypeKey);
                pkgAddr = jsonData.optString(UpdateProtocolConstants.pkgAddrKey);
                rt = true;
            }
        }

        return rt;
    }

    public int getUpdType() {
        return updType;
    }

    public String getPkgAddr() {
        return pkgAddr;
    }

}
