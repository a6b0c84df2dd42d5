/*
 * Claims a gift for a user. requestGiftReceive sends merchant, app, gift id, a GBK-encoded user
 * name, device id and a lowercased derived sign. The JsonResponsePackage subclass maps the reply's
 * result object onto a ProductDetailResult. The result is returned whenever the request call
 * completes, and only an AppException turns it into null.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.entity.ProductDetailResult;
import com.zaltatro.game.sdk.entity.ProductInfo;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class GiftReceiveApi {

	public ProductDetailResult requestGiftReceive(int merchantId, long appId, String appKey, long giftId,
			String userName) {
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("merchantid", merchantId);
			params.put("appid", appId);
			params.put("giftid", giftId);
			params.put("username", UrlEncodeUtil.encode(userName, "GBK"));
			params.put("imei", SignUtil.getDeviceId(GameSdk.getAppContext()));
			params.put("sign", SignUtil.buildSign(merchantId, appId, appKey).toLowerCase());

			GiftReceiveRequest request = new GiftReceiveRequest();
			GiftReceiveResponse response = new GiftReceiveResponse();
			ProductDetailResult result = new ProductDetailResult();

			request.setParams(params);
			KGHttpClient.request(request, response);
			response.getResponseData(result);
			return result;
		} catch (AppException e) {
			e.printStackTrace();
			return null;
		}
	}

	class GiftReceiveRequest extends BaseRequest {

		@Override
		public int getRequestType() {
			return 1;
		}

		@Override
		public String getUrl() {
			return "https://sdk.game.example/index.php?r=Gift/GiftsReceive";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

	}

	class GiftReceiveResponse extends JsonResponsePackage<ProductDetailResult> {

		@Override
		public void handleResult(ProductDetailResult result, String respStr) {
			try {
				JSONObject jObject = new JSONObject(respStr);
				JSONObject object = jObject.getJSONObject("result");
				// ProductInfo is filled before result is touched, so a missing extstatus or
				// existscardnumber leaves result unchanged.
				ProductInfo info = new ProductInfo();
				info.setState(object.getInt("extstatus"));
				info.setCardNumber(object.getString("existscardnumber"));
				result.setStatus(object.getInt("status"));
				result.setProduct(info);
				// ok is set only after status and product, so it is true only when all three keys
				// were read.
				result.setOk(true);
			} catch (Exception e) {
				// Parse errors are printed and swallowed, leaving result as it was before the
				// failing key.
				e.printStackTrace();
			}

		}

	}

}
