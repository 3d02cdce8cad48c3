/*
 * Runs an RSA round trip when its image is tapped. A fixed message is encrypted with a hard-coded
 * public key string and decrypted with a private key string. The plaintext, the ciphertext and the
 * result are each logged byte by byte.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.view.View;
import android.widget.ImageView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.util.RsaUtil;
import com.dratania.ofa.activity.BaseActivity;
import com.dratania.ofa.utils.Logger;

public class CloudAuthActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = CloudAuthActivity.class.getSimpleName();

	private ImageView authImage = null;

	/**
	 * Writes one debug line per byte as a signed decimal, so values range from -128 to 127.
	 */
	private void logBytes(byte[] data) {
		for (byte b : data) {
			Logger.debug(TAG, b + "");
		}
	}

	@Override
	public void initCommon() {
		setContentView2(R.layout.activity_cloud_auth, 3);
	}

	@Override
	public void initExtra() {
		getTitlebar().setTitle(R.string.cloud_auth_title);

		authImage = findViewById(R.id.img_cloud_auth);
		authImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any failure in encoding, encryption or decryption is only printed, and the tap has no
		// other effect.
		try {
			// modulus and exponent in hex
			String pub = "00CF9AA6C1CF5E7700B26AAE65E2267E3F53A951FCEED304ADEAEA635E9B2E4A78967253A4C326C75709B4C0E92A78301D0B9716938B6F1274BEF84F2A6AA1F7E4965965C3F2F50D9844AE10369742CD7C5C122257FA889B989C822E4252A1EA59B3905A49F12EB9870A59DC4798873BD3382486B6C0943B7E4A6CC484CE55F245 010001";
			String pri = "00CF9AA6C1CF5E7700B26AAE65E2267E3F53A951FCEED304ADEAEA635E9B2E4A78967253A4C326C75709B4C0E92A78301D0B9716938B6F1274BEF84F2A6AA1F7E4965965C3F2F50D9844AE10369742CD7C5C122257FA889B989C822E4252A1EA59B3905A49F12EB9870A59DC4798873BD3382486B6C0943B7E4A6CC484CE55F245 PRIVATE_EXPONENT_PLACEHOLDER";
			
			Logger.info(TAG, "pub--->" + pub);

			String msg = "123456";
			Logger.warn(TAG, "加密前明文--->" + msg);
			logBytes(msg.getBytes("utf8"));

			byte[] data = RsaUtil.encryptByPublicKey(pub, msg);

			Logger.debug(TAG, "加密后密文--->");
			logBytes(data);

			data = RsaUtil.decryptByPrivateKey(data, pri);

			// Decodes with the platform default charset, while the message was encoded as UTF-8
			// above.
			msg = new String(data);
			Logger.warn(TAG, "解密后明文--->" + msg);
			logBytes(data);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
