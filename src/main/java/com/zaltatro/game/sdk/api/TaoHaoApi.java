/*
 * Requests a TaoHao result for a gift. requestTaoHao sends merchant, app, gift id, a GBK-encoded
 * user name, device id and a lowercased derived sign. The JsonResponsePackage subclass maps the
 * reply's result object onto a ProductPageResult. Only an AppException from the request produces
 * null; otherwise the result is returned even when parsing failed.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.entity.ProductInfo;
import com.zaltatro.game.sdk.entity.ProductPageResult;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class TaoHaoApi {

	public ProductPageResult requestTaoHao(int merchantId, long appId, String appKey, long giftId, String userName) {
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("merchantid", merchantId);
			params.put("appid", appId);
			params.put("giftid", giftId);
			params.put("username", UrlEncodeUtil.encode(userName, "GBK"));
			params.put("imei", SignUtil.getDeviceId(GameSdk.getAppContext()));
			params.put("sign", SignUtil.buildSign(merchantId, appId, appKey).toLowerCase());
			
			TaoHaoRequest request = new TaoHaoRequest();
			TaoHaoResponse response = new TaoHaoResponse();
			ProductPageResult result = new ProductPageResult();
			
			request.setParams(params);
			KGHttpClient.request(request, response);
			response.getResponseData(result);
			return result;
		} catch (AppException e) {
			e.printStackTrace();
			return null;
		}
	}

	class TaoHaoRequest extends BaseRequest {

		@Override
		public int getRequestType() {
			return 1;
		}

		@Override
		public String getUrl() {
			return "https://sdk.game.example/index.php?r=Gift/TaoHao";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

	}

	class TaoHaoResponse extends JsonResponsePackage<ProductPageResult> {

		@Override
		public void handleResult(ProductPageResult result, String respStr) {
			try {
				JSONObject jObject = new JSONObject(respStr);
				JSONObject object = jObject.getJSONObject("result");
				ProductInfo info = new ProductInfo();
				info.setState(object.getInt("extstatus"));
				info.setCardNumber(object.getString("existscardnumber"));
				result.setStatus(object.getInt("status"));
				result.setProduct(info);
				// ok is set last, so it is true only when all three keys were read and the product
				// attached.
				result.setOk(true);
			} catch (Exception e) {
				// Failures are printed and swallowed; a missing status leaves result without
				// status or product.
				e.printStackTrace();
			}

		}

	}

}
