/*
 * Collects and saves a company's invoicing details (name and tax number, plus phone, address,
 * bank, account, a logo and three certificate pictures when the type is "1"), either as a new
 * entry when no companyInfo extra is passed or as an edit of the one passed. A name of four or
 * more characters drives a list search or an exact lookup, and the server's answer can fill the
 * form and lock it when the company's status is certified. Pictures go from camera or gallery to a
 * PNG on disk, then to ImageUploader, whose callbacks post to messageHandler so the returned URL
 * and a thumbnail land in the slot chosen by picIndex. Saving validates by vatType, rejects names
 * already in the user's list loaded in setUpViews, caps adds for authLevel 1 with a per-device
 * counter, then calls the add service and routes on requestCode.
 */
package com.evvinia.tonglianqianbao.activity.kpinvoice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.authentication.MyAuthenticationRevisionActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.CompanySelectAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.KpCompanyVo;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.callback.ServiceGateway;
import com.evvinia.tonglianqianbao.callback.SoaResponseHandler;
import com.evvinia.tonglianqianbao.util.BankCardTextWatcher;
import com.evvinia.tonglianqianbao.util.CardNumberFormatter;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.FileUtils2;
import com.evvinia.tonglianqianbao.util.ImageUploader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JSONException;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 添加开票公司，填写开票信息页面
 */
public class AddKpCompanyActivity extends BaseActivity implements View.OnClickListener, ApiCallback, ImageUploader.UploadListener {

	private static final String TAG = AddKpCompanyActivity.class.getSimpleName();
	public static final int REQUEST_TAKE_PHOTO = 1;// 拍照的请求码
	public static final int REQUEST_PICK_PHOTO = 2;// 选照片的请求码
	public static final String PHOTO_PATH = "photo_path";// 照片路径标识
	/**
	 * Read once when the class is initialised; uploadPic posts every picture to this address.
	 */
	private static String uploadUrl = AppConstants.invoiceUploadUrl;// 图片上传的接口地址

	/**
	 * The MSG_ codes are the what values messageHandler switches on, while the PIC_ codes are
	 * stored in picIndex so an upload result knows which ImageView and which URL field to fill.
	 */
	protected static final int MSG_START_UPLOAD = 3; // 开始上传
	protected static final int MSG_UPLOAD_DONE = 4;// 上传结果
	private static final int PIC_LOGO = 1;// LOGO图片位置
	private static final int PIC_CERT_1 = 2;// 资质图片1位置
	private static final int PIC_CERT_2 = 3;// 资质图片2位置
	private static final int PIC_CERT_3 = 4;// 资质图片3位置
	/**
	 * Posted by onUploadProgress, but handleMessage has no case for it, so it reaches default and
	 * nothing on screen changes.
	 */
	private static final int MSG_UPLOAD_PROGRESS = 5;// 更新进度
	private static final int MSG_UPLOAD_ERROR = 6;// 图片上传错误

	/**
	 * Static, so its value is shared by every instance of this screen; when true, edit mode shows
	 * the special-type area and hides the normal button even for a company whose isVAT is "0".
	 */
	public static boolean forceSpecialType = false;
	private AipApplication aipApplication;
	private Context appContext;

	// 公司信息区域
	private EditText etCompName;// 公司名称
	private EditText etTaxNum;// 公司税号
	private EditText etCompTel;// 公司电话
	private EditText etCompAddr;// 公司地址
	private EditText etCompBank;// 公司开户银行
	private EditText etBankNo;// 公司银行账号
	private ImageView ivLogo;// 公司LOGO
	private ImageView ivPic1;// 资质图片1
	private ImageView ivPic2;// 资质图片2
	private ImageView ivPic3;// 资质图片3
	private ImageView ivCertified;// 已认证标识
	/**
	 * Stays 0 until showPicPopup stores a PIC_ code; MSG_UPLOAD_DONE reads it when the upload
	 * answers, so the result goes to the slot tapped last, and 0 falls to the default toast.
	 */
	private int picIndex = 0;// 当前选择的图片位置
	private LinearLayout llSanZheng;// 三证上传区域
	private Button btnSearch;// 搜索按钮

	// 银行帐户区域
	private ImageView ivBankNoClear;// 清除 银行账号
	private ImageView ivTaxNoClear;// 清除 公司税号

	// 底部保存按钮
	private Button btnSave;// 保存

	// 其他 区域 以及相关对象
	private PopupWindow companyPopup;// 搜索结果popupWindow
	private ImageView ivExplainSanZheng;// 三证合一说明
	/**
	 * Rebuilt on each list search with a placeholder row at index 0, so ListView positions map one
	 * to one onto this list.
	 */
	private List<KpCompanyVo> searchResults = new ArrayList<KpCompanyVo>();// 存放搜索列表结果
	/**
	 * Filled by the cached-list query started in setUpViews; saveCompanyInfo blanks the name of
	 * the entry matching boundCompId and then checks the typed name against the rest.
	 */
	private List<KpCompanyVo> myCompanies = new ArrayList<KpCompanyVo>();// 存放已添加到我的开票公司列表结果
	private CompanySelectAdapter companyAdapter;// 搜索列表Adapter
	private InputMethodManager inputMethodManager;
	/**
	 * Null means add mode and non-null means edit mode; the title, the rename check before saving
	 * and the routing after a save all branch on it.
	 */
	private KpCompanyVo companyInfo = null;// 公司信息
	/**
	 * Only used after a successful edit: 1 fetches and caches the saved company, 2 and 3 finish
	 * the page, 4 opens the company list, and any other value leaves the page open after the
	 * toast.
	 */
	private int requestCode = 0;// requestCode
	private CustomDialog confirmDialog;// 确认框
	private View.OnFocusChangeListener compNameFocusListener;// 公司名称焦点监听


	/**
	 * Empty or failed loads show the default store logo; images are cached in memory and on disk,
	 * decoded as RGB_565 and stretched to fill the view.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.invoice_storelist_mrlogo).showImageOnFail(R.drawable.invoice_storelist_mrlogo).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).build();

	/**
	 * Stays 0 in add mode; sent as "id" on every save.
	 */
	private Long companyId = 0L;// 修改时需要传入此公司的ID
	private String inputCompName = "";// 公司名称
	private String inputTaxNum = "";// 公司税号
	private String inputCompTel = "";// 公司电话
	private String inputCompAddr = "";// 公司地址
	private String inputCompBank = "";// 公司开户行
	private String inputBankNo = "";// 公司银行账号
	/**
	 * Built from three slots joined by commas, so an empty slot still keeps its place, e.g.
	 * "u1,,u3" when only the second picture is missing.
	 */
	private String certifyImgs = "";// 公司资质图片集合
	private String logoImageUrl = "";// 公司LOGO
	/**
	 * compId of the server company the form is bound to; emptied when an edit renames the company,
	 * and an empty value makes saveCompanyInfo apply the add limit.
	 */
	private String boundCompId = "";// 已绑定公司的ID
	/**
	 * After a pick or shot it holds the path of the PNG written by saveBitmapToFile; uploadPic
	 * sends that file and the thumbnail is decoded from it.
	 */
	private String localPicPath = "";// 添加、修改公司信息时，拍照时，图片本地存储路径
	private String picName = "";// 图片Name
	private String logoPicUrl = "";// 已上传图片地址
	private String certPicUrl1 = "";// 已上传图片地址
	private String certPicUrl2 = "";// 已上传图片地址
	private String certPicUrl3 = "";// 已上传图片地址
	/**
	 * Changed only through setInputEnabled; false while a certified company's data is shown, which
	 * tells the name watcher to wipe and unlock the other fields.
	 */
	private boolean isEditable = true;// 判断是否可编辑，公司信息已经认证过则不能编辑
	/**
	 * Set from the gallery result, then replaced by saveBitmapToFile with the saved PNG's file
	 * Uri, whose string becomes the slot's tag and is later opened by showFullPic.
	 */
	private Uri photoUri;// 图片Uri
	/**
	 * Rebuilt from a device preference on each successful save; a name already in it does not
	 * raise the add counter.
	 */
	private ArrayList<String> uploadedCompNames = new ArrayList<String>();// 该用户多次添加的公司名称

	private String isVAT = "1";// 是否可添加增值税信息，默认为是，从修改公司信息界面传送过来
	/**
	 * The live choice, "0" or "1": with "0" only name and tax number are validated, and the other
	 * six fields are sent empty.
	 */
	private String vatType = "1";// 是否可添加增值税信息,传输给后端
	private Button btnSpecialType;// 供应链特殊类型
	private Button btnNormalType;// 正常类型
	private LinearLayout llSpecialTypeArea;// 根据配置是否显示特殊流程

	private PopupWindow photoPopup;// 拍照popupWindow
	private LinearLayout photoPopupLayout;// 拍照布局

	/**
	 * 设置页面布局
	 */
	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_add_kp_company, 3);
	}

	/**
	 * 初始化视图及数据
	 */
	@Override
	public void setUpViews() {
		aipApplication = (AipApplication) getApplication();
		appContext = this.getApplicationContext();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		llSpecialTypeArea = findViewById(R.id.ll_specail_type_area);

		btnSpecialType = findViewById(R.id.btn_special_type);// 特殊流程
		btnNormalType = findViewById(R.id.btn_normal_type);// 正常流程

		btnNormalType.setOnClickListener(this);
		btnSpecialType.setOnClickListener(this);

		// 公司信息
		llSanZheng = findViewById(R.id.ll_san_zheng);// 三证上传区域
		btnSearch = findViewById(R.id.btn_search);// 搜索按钮
		btnSearch.setOnClickListener(this);
		etCompName = findViewById(R.id.etv_comp_name);// 该公司名称
		// afterTextChanged also fires for setText calls made by this class, which is why onSuccess
		// fills the name before calling setInputEnabled(false); with the form already locked,
		// setting the name would wipe the five other fields.
		etCompName.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void afterTextChanged(Editable s) {
				// A name change while a certified company is shown means the user is typing a
				// different company, so its locked data is dropped and the fields open again.
				if (!isEditable) {// 不可编辑的时候，需要清空并恢复可编辑
					etTaxNum.setText("");
					etCompTel.setText("");
					etCompAddr.setText("");
					etCompBank.setText("");
					etBankNo.setText("");
					setInputEnabled(true);// 修改字体颜色，可编辑
				}
				// Search is enabled from four characters, counting spaces: "  ab " (length 5)
				// enables it, though onClick trims it to "ab" and sends nothing.
				if (ObjectUtils.isEmpty(s) || s.length() < 4) {
					btnSearch.setEnabled(false);
				} else {
					btnSearch.setEnabled(true);
				}
			}
		});

		// 公司名称失去焦点且不少于4个字时，精确查询该公司
		compNameFocusListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && etCompName.getText().length() >= 4) {// 代表失去焦点
					queryCompanyByExactName();// 使用该公司名称精确查询
				}
			}
		};
		etCompName.setOnFocusChangeListener(compNameFocusListener);// 设置焦点监听器

		etTaxNum = findViewById(R.id.etv_tax_num);// 公司税号
		etCompTel = findViewById(R.id.etv_phone_num);// 公司电话
		etCompAddr = findViewById(R.id.etv_comp_addr);// 公司地址
		etCompBank = findViewById(R.id.etv_bank_name);// 公司银行开户行
		etBankNo = findViewById(R.id.etv_bank_num);// 公司银行账号

		// 底部按钮
		btnSave = findViewById(R.id.btn_save_comp_info);
		btnSave.setOnClickListener(this);

		// 三证合一说明
		ivExplainSanZheng = findViewById(R.id.iv_explain_sanzheng);
		ivExplainSanZheng.setOnClickListener(this);

		ivBankNoClear = findViewById(R.id.iv_bankno_clear);
		ivBankNoClear.setOnClickListener(this);

		ivTaxNoClear = findViewById(R.id.iv_taxno_clear);
		ivTaxNoClear.setOnClickListener(this);

		// 增加 银行卡变化观察者，用来控制视图
		BankCardTextWatcher bankWatcher = new BankCardTextWatcher(etBankNo, 30);
		bankWatcher.setVisibilityView(ivBankNoClear);
		etBankNo.addTextChangedListener(bankWatcher);

		// 税号 视图变化观察者
		bankWatcher = new BankCardTextWatcher(etTaxNum, 30);
		bankWatcher.setVisibilityView(ivTaxNoClear);
		etTaxNum.addTextChangedListener(bankWatcher);

		ivLogo = findViewById(R.id.iv_comp_logo);
		ivCertified = findViewById(R.id.iv_certified);
		ivPic1 = findViewById(R.id.iv_comp_pic01);
		ivPic2 = findViewById(R.id.iv_comp_pic02);
		ivPic3 = findViewById(R.id.iv_comp_pic03);
		ivPic1.setOnClickListener(this);
		ivPic2.setOnClickListener(this);
		ivPic3.setOnClickListener(this);
		// 获取数据
		companyInfo = (KpCompanyVo) getIntent().getSerializableExtra("companyInfo");
		requestCode = getIntent().getIntExtra("requestCode", 0);
		if (companyInfo == null) {
			getTitlebarView().setTitle("新增公司");
		} else {
			getTitlebarView().setTitle("修改公司信息");
			companyId = companyInfo.getId();// 修改信息时不为空，添加时为空
			isVAT = companyInfo.getIsVAT();
			vatType = isVAT;
			// isVAT "0" without forceSpecialType selects the normal type and hides the special
			// area; any other value selects type "1" and also hides the normal button, so such a
			// company cannot be switched to "0" here.
			if (isVAT.equals("0") && !forceSpecialType) {// 如果不是 增值税 类型，显示区域修改
				llSpecialTypeArea.setVisibility(View.GONE);
				btnSpecialType.setBackgroundResource(R.drawable.btn_style_nor);
				btnSpecialType.setTextColor(getResources().getColor(R.color.hint_gray));
				btnNormalType.setBackgroundResource(R.drawable.btn_style);
				btnNormalType.setTextColor(getResources().getColor(R.color.ime_text_color0));
				vatType = "0";
			} else {
				llSpecialTypeArea.setVisibility(View.VISIBLE);
				btnNormalType.setVisibility(View.GONE);
				btnNormalType.setBackgroundResource(R.drawable.btn_style_nor);
				btnNormalType.setTextColor(getResources().getColor(R.color.hint_gray));
				btnSpecialType.setBackgroundResource(R.drawable.btn_style);
				btnSpecialType.setTextColor(getResources().getColor(R.color.ime_text_color0));
				vatType = "1";
			}

			etCompName.setText(companyInfo.getCompName());
			// Tax and account numbers are shown through formatWithSpaces, the other fields as
			// stored.
			etTaxNum.setText(CardNumberFormatter.formatWithSpaces(companyInfo.getTaxNum()));
			etCompTel.setText(companyInfo.getCompTel());
			etCompAddr.setText(companyInfo.getCompAddr());
			etCompBank.setText(companyInfo.getCompBank());
			etBankNo.setText(CardNumberFormatter.formatWithSpaces(companyInfo.getCompBankNo()));
			String logoImage = companyInfo.getLogoImage();
			String placeUrl = "";
			if (!ObjectUtils.isEmpty(logoImage)) {
				// The base prefix depends on where the record came from: the native path for
				// cached records, the zhexiang path otherwise, followed by the logo name.
				if (companyInfo.isFromCache()) {// 从缓存中取数据
					placeUrl = companyInfo.getNativePath() + companyInfo.getLogoImage();
				} else {
					placeUrl = companyInfo.getZhexiangPath() + companyInfo.getLogoImage();
				}
				// The tag decides the tap action in onClick: a non-empty tag opens the full-screen
				// preview, an empty one opens the picture chooser; URLs containing "default_logo"
				// count as having no logo.
				ivLogo.setTag(placeUrl);// 获取图片logo标识
				if (placeUrl.contains("default_logo")) {// 默认图片tag标识为空
					ivLogo.setTag("");
				}
				Logger.debug(TAG, "logo图片加载地址--->" + placeUrl);
			} else {
				ivLogo.setTag("");
			}
			// With placeUrl "" imageOptions falls back to the default logo drawable.
			ImageLoader.getInstance().displayImage(placeUrl, ivLogo, imageOptions);// 加载图片
			boundCompId = companyInfo.getCompId();
		}
		// initPhotoPopup must run before any picture slot is tapped, because showPicPopup uses
		// photoPopup and photoPopupLayout; the list query fills myCompanies for the duplicate
		// check made on save.
		initPhotoPopup();
		queryMyKpCompanyList();// 查看已添加开票公司列表
	}

	/**
	 * 点击事件处理（搜索、类型切换、图片、保存等）
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:// 搜索
			// The length is checked again after trimming, since the button state comes from the
			// untrimmed text.
			inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			String compName = etCompName.getText().toString().trim();
			if (!ObjectUtils.isEmpty(compName) && compName.length() >= 4) {
				queryCompanyByName();
			}
			break;
		// Only vatType and the visibility of the special area change; save validation and the sent
		// fields follow vatType.
		case R.id.btn_special_type:// 供应链特殊流程
			btnNormalType.setBackgroundResource(R.drawable.btn_style_nor);
			btnNormalType.setTextColor(getResources().getColor(R.color.hint_gray));
			btnSpecialType.setBackgroundResource(R.drawable.btn_style);
			btnSpecialType.setTextColor(getResources().getColor(R.color.ime_text_color0));
			vatType = "1";
			llSpecialTypeArea.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_normal_type:// 正常流程
			btnSpecialType.setBackgroundResource(R.drawable.btn_style_nor);
			btnSpecialType.setTextColor(getResources().getColor(R.color.hint_gray));
			btnNormalType.setBackgroundResource(R.drawable.btn_style);
			btnNormalType.setTextColor(getResources().getColor(R.color.ime_text_color0));
			vatType = "0";
			llSpecialTypeArea.setVisibility(View.GONE);
			break;
		case R.id.iv_taxno_clear:// 点击清除 公司税号
			ivTaxNoClear.setVisibility(View.GONE);
			etTaxNum.setText("");
			break;

		case R.id.iv_bankno_clear:// 点击清除 银行账号
			ivBankNoClear.setVisibility(View.GONE);
			etBankNo.setText("");
			break;

		case R.id.iv_comp_logo:// 上传Logo
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			// If the preview throws, for example when the saved file cannot be decoded, the slot
			// falls back to choosing a new picture; picName is "logo_" followed by the current
			// millisecond count and goes to the upload as "picName".
			if (!ObjectUtils.isEmpty(v.getTag())) {// 图片tag标识为空时代表还未上传或者获取图片失败，上传图片
				try {
					showFullPic((String) v.getTag(), ivLogo, true);// 图片全屏显示
				} catch (Exception e) {
					e.printStackTrace();
					picName = "logo_" + System.currentTimeMillis();// logo图片名称
					showPicPopup(PIC_LOGO);// 显示重新上传图片
				}
			} else {
				picName = "logo_" + System.currentTimeMillis();// logo图片名称
				showPicPopup(PIC_LOGO);// 显示重新上传图片
			}
			break;

		case R.id.iv_explain_sanzheng:// 三证合一说明弹框
			// onOkListener has an empty body, so the dialog only shows the accepted document
			// kinds.
			CustomDialog customDialog = new CustomDialog(activity);
			customDialog.showSingleButtonFull("上传企业资料进行认证", "", "证件包括：营业执照、组织机构代码证、税务登记证、开户许可证、一般纳税人证明等。\n三证合一的企业上传一张图片即可。", "确定", false, true, new CustomDialog.SingleButtonListener() {

				@Override
				public void onOkListener() {
				}
			});
			break;

		// The three certificate slots repeat the logo pattern with prefixes certified_01_ to
		// certified_03_ and codes PIC_CERT_1 to PIC_CERT_3; previews open with isLogo false, so a
		// delete restores the file icon.
		case R.id.iv_comp_pic01:// 上传资质1
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			if (!ObjectUtils.isEmpty(v.getTag())) {
				try {
					showFullPic((String) v.getTag(), ivPic1, false);
				} catch (Exception e) {
					e.printStackTrace();
					picName = "certified_01_" + System.currentTimeMillis();// 资质图片1名称
					showPicPopup(PIC_CERT_1);
				}
			} else {
				picName = "certified_01_" + System.currentTimeMillis();// 资质图片1名称
				showPicPopup(PIC_CERT_1);
			}
			break;

		case R.id.iv_comp_pic02:// 上传资质2
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			if (!ObjectUtils.isEmpty(v.getTag())) {
				try {
					showFullPic((String) v.getTag(), ivPic2, false);
				} catch (Exception e) {
					e.printStackTrace();
					picName = "certified_02_" + System.currentTimeMillis();// 资质图片2名称
					showPicPopup(PIC_CERT_2);
				}
			} else {
				picName = "certified_02_" + System.currentTimeMillis();// 资质图片2名称
				showPicPopup(PIC_CERT_2);
			}
			break;

		case R.id.iv_comp_pic03:// 上传资质3
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			if (!ObjectUtils.isEmpty(v.getTag())) {
				try {
					showFullPic((String) v.getTag(), ivPic3, false);
				} catch (Exception e) {
					e.printStackTrace();
					picName = "certified_03_" + System.currentTimeMillis();// 资质图片3名称
					showPicPopup(PIC_CERT_3);
				}
			} else {
				picName = "certified_03_" + System.currentTimeMillis();
				showPicPopup(PIC_CERT_3);
			}
			break;

		case R.id.btn_save_comp_info:// 保存
			inputCompName = etCompName.getText().toString().trim();
			// The tax number is upper-cased before checks and saving, e.g. "91abc" becomes
			// "91ABC".
			inputTaxNum = CommonUtils.getTrimmedText(etTaxNum).toUpperCase();// 税号转大写
			// Type "0" needs only a name of at least four characters and a tax number of 1 to 30
			// characters.
			if (vatType.equals("0")) {// 该公司为非供应链企业
				if (ObjectUtils.isEmpty(inputCompName) || inputCompName.length() < 4) {
					CustomDialog.showMessage(activity, "请输入正确的公司名称");
					return;
				}
				if (ObjectUtils.isEmpty(inputTaxNum) || inputTaxNum.length() > 30) {
					CustomDialog.showMessage(activity, "请输入正确的公司税号");
					return;
				}
				// Editable data gets a confirmation dialog first; locked data came from a
				// certified server record, so it is saved without asking.
				if (isEditable) {// 公司信息没认证过，弹窗确认
					confirmDialog = new CustomDialog(activity);
					confirmDialog.showDoubleButtonWithTitles("", "", "请务必确认您的发票信息正确无误，否则将会影响发票报销", "取消", "确认", new CustomDialog.DoubleButtonListener() {

						@Override
						public void onRightBtnListener() {
							// The stored name is compared with the untrimmed field text, so even
							// an added trailing space counts as a rename and drops the binding,
							// which then makes the add limit apply.
							if (!ObjectUtils.isEmpty(companyInfo)) {// 当修改公司信息的时候，
								if (!companyInfo.getCompName().equals(etCompName.getText().toString())) {// 公司名称修改过，清空已经绑定的CompanyID
									boundCompId = "";// 清空当前绑定ID
								}
							}
							saveCompanyInfo();
						}

						@Override
						public void onLeftBtnListener() {
						}
					});
				} else {
					saveCompanyInfo();
				}
			} else {
				// Type "1" requires all six fields; then the name needs four or more characters
				// and tax number, phone and account at most 30, while address and bank only need
				// to be non-empty.
				inputCompTel = etCompTel.getText().toString().trim();
				inputCompAddr = etCompAddr.getText().toString().trim();
				inputCompBank = etCompBank.getText().toString().trim();
				inputBankNo = CommonUtils.getTrimmedText(etBankNo);
				if (ObjectUtils.isEmpty(inputCompName) || ObjectUtils.isEmpty(inputTaxNum) || ObjectUtils.isEmpty(inputCompTel) || ObjectUtils.isEmpty(inputCompAddr) || ObjectUtils.isEmpty(inputCompBank) || ObjectUtils.isEmpty(inputBankNo)) {
					CustomDialog.showMessage(activity, "请完善必填信息");
					return;
				}
				if (inputCompName.length() < 4) {
					CustomDialog.showMessage(activity, "请输入正确的公司名称");
					return;
				}
				if (inputTaxNum.length() > 30) {
					CustomDialog.showMessage(activity, "请输入正确的公司税号");
					return;
				}

				if (inputCompTel.length() > 30) {
					CustomDialog.showMessage(activity, "请输入正确的公司电话");
					return;
				}

				if (inputBankNo.length() > 30) {
					CustomDialog.showMessage(activity, "请输入正确的银行卡号");
					return;
				}

				if (isEditable) {// 公司信息没认证过，弹窗确认
					confirmDialog = new CustomDialog(activity);
					confirmDialog.showDoubleButtonWithTitles("", "", "请务必确认您的发票信息正确无误，否则将会影响发票报销", "取消", "确认", new CustomDialog.DoubleButtonListener() {

						@Override
						public void onRightBtnListener() {
							// The picture strings are assembled at confirm time, so uploads or
							// deletions made up to that tap are included.
							certifyImgs = certPicUrl1 + "," + certPicUrl2 + "," + certPicUrl3;// 公司资质图片集合
							logoImageUrl = logoPicUrl;// 公司LOGO
							if (!ObjectUtils.isEmpty(companyInfo)) {// 当修改公司信息的时候，
								if (!companyInfo.getCompName().equals(etCompName.getText().toString())) {// 公司名称修改过，清空已经绑定的CompanyID
									boundCompId = "";// 清空当前绑定ID
								}
							}
							// 保存数据
							saveCompanyInfo();
						}

						@Override
						public void onLeftBtnListener() {
						}
					});
				} else {
					certifyImgs = certPicUrl1 + "," + certPicUrl2 + "," + certPicUrl3;// 公司资质图片集合
					logoImageUrl = logoPicUrl;// 公司LOGO
					// 保存数据
					saveCompanyInfo();
				}
			}
			break;
		}
	}
	
	/**
	 * 判断添加公司的次数是否少于5次
	 * @return
	 */
	private boolean canAddCompany(){
		// 判断用户操作是否频繁，超过5次非认证企业 需弹窗
		boolean flag = true;// true 说明还可以增加公司, false 表示次数已经超过5次
		// Only authLevel 1 is limited; every other level returns true. The counter is kept per
		// device id in preferences, missing counts as "0", and e.g. a stored "4" still allows an
		// add (4 < 5) while "5" does not.
		if (aipApplication.constants.authLevel.equals(1L)) {// 判断是不是 未认证企业
			TelephonyManager telephonemanage = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			String ss = telephonemanage.getDeviceId();
			String count = CommonUtils.getPrefString(application, ss + "_count");
			flag = Integer.parseInt(ObjectUtils.isEmpty(count) ? "0" : count) < 5;// 说明小于5次
		} 
		return flag;
	}
	
	/**
	 * 显示图片全屏
	 * 
	 * @param picUrl
	 * @param iv
	 * @param isLogo
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	private void showFullPic(String picUrl, final ImageView iv, final boolean isLogo) throws FileNotFoundException, IOException {
		// The full-screen dialog offers two actions: tapping the picture closes it, and the delete
		// icon asks for confirmation before clearing the slot.
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_fulll_pic, null);
		dialog.setContentView(layout);
		ImageView pic = layout.findViewById(R.id.iv_full_pic);
		ImageView delete = layout.findViewById(R.id.btn_delete_pic);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pic.getLayoutParams();
		layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		// Tags that start with "file" are the saved-PNG Uris set after an upload and are decoded
		// locally at reduced size; server URLs go through ImageLoader with the shared options.
		if (picUrl.startsWith("file")) {
			pic.setImageBitmap(loadBitmapFromUri(activity, Uri.parse(picUrl)));
		} else {
			ImageLoader.getInstance().displayImage(picUrl, pic, imageOptions);
		}
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.dialog_zoom_in_out_anim);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = getWindowManager().getDefaultDisplay().getHeight() / 2;
		wl.y = getWindowManager().getDefaultDisplay().getHeight() / 2;
		dialog.onWindowAttributesChanged(wl);
		// The dialog is not shown once the activity is finishing, so no window is attached to a
		// page that is closing.
		if (!isFinishing()) {
			dialog.show();
		}
		pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming resets the icon and tag and clears the URL field of the same
				// ImageView, matched by identity, so the next save sends that slot empty.
				new CustomDialog(activity).showDoubleButtonWithTitles("", "", "确认删除该图片？", "取消", "确定", new CustomDialog.DoubleButtonListener() {

					@Override
					public void onRightBtnListener() {
						dialog.dismiss();
						iv.setImageResource(isLogo ? R.drawable.invoice_addcom_logoicon : R.drawable.invoice_addcom_fileicon);
						iv.setTag("");
						if (iv == ivLogo) {
							logoPicUrl = "";
						} else if (iv == ivPic1) {
							certPicUrl1 = "";
						} else if (iv == ivPic2) {
							certPicUrl2 = "";
						} else if (iv == ivPic3) {
							certPicUrl3 = "";
						}
					}

					@Override
					public void onLeftBtnListener() {
					}
				});
			}
		});
	}

	/**
	 * 按Uri加载本地图片并压缩
	 * 
	 * @param context
	 * @param uri
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private Bitmap loadBitmapFromUri(Activity context, Uri uri) throws FileNotFoundException, IOException {
		// Decodes in two passes: a bounds-only decode reads the size, then a sampled decode reads
		// a newly opened stream, because the first one has been consumed; sizes of -1 mean the
		// data is not a decodable image and give null.
		BitmapFactory.Options opts;
		InputStream is = context.getContentResolver().openInputStream(uri);
		opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		opts.inDither = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeStream(is, null, opts);
		is.close();

		int imgWidth = opts.outWidth;
		int imgHeight = opts.outHeight;
		if ((imgWidth == -1) || (imgHeight == -1))
			return null;

		// Landscape images are sampled against 480 px wide and portrait ones against 800 px high,
		// e.g. 1920x1080 gives 1920/480 = 4, 1080x1920 gives int(1920/800) = 2, and a square
		// 1000x1000 matches neither test and stays at 1.
		if (imgWidth > imgHeight && imgWidth > 480) {
			opts.inSampleSize = (int) (imgWidth / 480f);
		} else if (imgWidth < imgHeight && imgHeight > 800) {
			opts.inSampleSize = (int) (imgHeight / 800f);
		} else {
			opts.inSampleSize = 1;
		}

		// The sampled bitmap then goes through compressBitmap, so callers get an image re-encoded
		// as JPEG of about 150 KB or less.
		if (opts.inSampleSize <= 0) {
			opts.inSampleSize = 1;
		}

		opts.inJustDecodeBounds = false;
		opts.inDither = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

		is = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
		is.close();

		return compressBitmap(bitmap);
	}

	/**
	 * 从网络地址下载图片并按比例缩小
	 * 
	 * @param downloadUrl 下载地址
	 * @return
	 */
	private Bitmap downloadBitmap(String downloadUrl) {

		/**
		 * 创建URL对象
		 */
		URL url = null;
		try {
			url = new URL(downloadUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		/**
		 * 建立http链接
		 */
		HttpURLConnection httpConn = null;
		try {
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setDoInput(true);
			httpConn.connect();

			/**
			 * 获取网络流
			 */
			InputStream inputStream = httpConn.getInputStream();

			// Applies the same bounds pass and the same 480 px and 800 px sampling rules as
			// loadBitmapFromUri to a stream from the HTTP connection, but returns the sampled
			// bitmap without the JPEG quality step; I/O errors and undecodable data return null.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			opts.inDither = true;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			BitmapFactory.decodeStream(inputStream, null, opts);
			inputStream.close();

			int imgWidth = opts.outWidth;
			int imgHeight = opts.outHeight;
			if ((imgWidth == -1) || (imgHeight == -1))
				return null;

			if (imgWidth > imgHeight && imgWidth > 480) {
				opts.inSampleSize = (int) (imgWidth / 480f);
			} else if (imgWidth < imgHeight && imgHeight > 800) {
				opts.inSampleSize = (int) (imgHeight / 800f);
			} else {
				opts.inSampleSize = 1;
			}

			if (opts.inSampleSize <= 0) {
				opts.inSampleSize = 1;
			}

			opts.inJustDecodeBounds = false;
			opts.inDither = true;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			inputStream = httpConn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
			inputStream.close();

			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 展示popupwindow 重新上传图片
	 */
	private void showPicPopup(int i) {
		// picIndex is recorded here, before the chooser opens, because the upload result arrives
		// much later and only this value tells the handler which slot to fill.
		picIndex = i;
		photoPopupLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
		// A freshly inflated copy of the page layout is the anchor, and Gravity.BOTTOM with zero
		// offsets puts the sheet at the bottom of the screen.
		View ggPanel = getLayoutInflater().inflate(R.layout.activity_add_kp_company, null);
		photoPopup.showAtLocation(ggPanel, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 初始化Popupwindows菜单布局 ，及动画设置
	 */
	private void initPhotoPopup() {
		// Every handler in the sheet dismisses the popup and clears the slide-in animation that
		// showPicPopup started; camera and gallery also start their activities, whose results
		// arrive in onActivityResult.
		photoPopup = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		photoPopupLayout = view.findViewById(R.id.ll_popup);
		photoPopup.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		photoPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		photoPopup.setBackgroundDrawable(new BitmapDrawable());
		photoPopup.setFocusable(true);
		photoPopup.setOutsideTouchable(true);
		photoPopup.setContentView(view);
		RelativeLayout parent = view.findViewById(R.id.parent);
		Button bt1 = view.findViewById(R.id.item_popupwindows_camera);// 拍照
		Button bt2 = view.findViewById(R.id.item_popupwindows_Photo);// 选择
		Button bt3 = view.findViewById(R.id.item_popupwindows_cancel);// 取消
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				photoPopup.dismiss();
				photoPopupLayout.clearAnimation();
			}
		});
		bt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startTakePhoto();
				photoPopup.dismiss();
				photoPopupLayout.clearAnimation();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startPickPhoto();
				photoPopup.dismiss();
				photoPopupLayout.clearAnimation();
			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				photoPopup.dismiss();
				photoPopupLayout.clearAnimation();
			}
		});
	}

	/**
	 * 查看我的开票公司列表（缓存）
	 */
	private void queryMyKpCompanyList() {
		// The answer arrives under the tag "doQueryMyKpCompanyListFromTemp" and replaces
		// myCompanies; a save made before it arrives is checked against an empty list.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uuid", aipApplication.constants.uuid);
		ServiceGateway.getTempCompListByUuid(activity, params, new SoaResponseHandler(this, "doQueryMyKpCompanyListFromTemp"));
	}

	/**
	 * 保存公司信息（点击保存按钮，不是认证。）
	 */
	private void saveCompanyInfo() {
		// 当前修改的公司从列表中剔除，其他添加时做校验
		Iterator<KpCompanyVo> vos = myCompanies.iterator();
		while (vos.hasNext()) {
			KpCompanyVo vo = vos.next();
			if (boundCompId.equals(vo.getCompId())) {
				vo.setCompName("");//自身屏蔽掉，不再进行比较
				break;
			}
		}
		boolean flag = false;// 已存在此开户公司
		vos = myCompanies.iterator();// 重新初始化它
		// The trimmed typed name is compared against every remaining entry, e.g. a list holding
		// "Alpha Trading" and a typed "Alpha Trading " is a duplicate, which ends in the message
		// and the company list.
		while (vos.hasNext()) {
			KpCompanyVo vo = vos.next();
			if (etCompName.getText().toString().trim().equals(vo.getCompName())) {
				flag = true;
				break;
			}
		}
		if (flag) {
			if (confirmDialog == null) {
				confirmDialog = new CustomDialog(activity);
			}
			confirmDialog.showSingleButtonSimple("企业开票信息已存在，请勿重复添加。", "确定", new CustomDialog.SingleButtonListener() {

				@Override
				public void onOkListener() {
					openActivity(MyKpCompanyActivity.class, true);
					return;
				}
			});
			return;
		}
		// The limit only applies when no server company is bound, that is a new binding or an edit
		// that renamed the company.
		if (ObjectUtils.isEmpty(boundCompId)&&!canAddCompany()) {// 该公司之前没有绑定过，且添加次数已达上限
			CustomDialog customDialog = new CustomDialog(activity);
			customDialog.showDoubleButtonWithTitles("", "", "您的操作太过频繁，请升级账户后再试", "取消", "升级", new CustomDialog.DoubleButtonListener() {
				public void onRightBtnListener() {
					openActivity(MyAuthenticationRevisionActivity.class, true);
					return;
				}

				public void onLeftBtnListener() {

				}
			});
		} else {
			// With type "0" the phone, bank, account, address, pictures and logo are all sent as
			// empty strings, whatever the form holds.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", companyId);
			params.put("uuid", aipApplication.constants.uuid);
			params.put("compId", boundCompId);
			params.put("compName", inputCompName);
			params.put("taxNum", inputTaxNum);
			params.put("compTel", vatType.equals("0") ? "" : inputCompTel);
			params.put("compBank", vatType.equals("0") ? "" : inputCompBank);
			params.put("compBankNo", vatType.equals("0") ? "" : inputBankNo);
			params.put("compAddr", vatType.equals("0") ? "" : inputCompAddr);
			params.put("certifyImgs", vatType.equals("0") ? "" : certifyImgs);
			params.put("logoImage", vatType.equals("0") ? "" : logoImageUrl);
			ServiceGateway.addCmp(activity, params, new SoaResponseHandler(this, "addCompanyInfo"));
		}
	}

	/**
	 * 根据公司名称查询列表
	 */
	private void queryCompanyByName() {
		// Returns a list handled under "doQueryCompanyByName"; the next method asks for one exact
		// match, handled under "doQueryCompanyByExactName".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uuid", aipApplication.constants.uuid);
		params.put("compName", etCompName.getText().toString().trim());
		ServiceGateway.findCmpsByName(activity, params, new SoaResponseHandler(this, "doQueryCompanyByName"));
	}

	/**
	 * 根据公司名称精确查询某个公司
	 */
	private void queryCompanyByExactName() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uuid", aipApplication.constants.uuid);
		params.put("compName", etCompName.getText().toString().trim());
		ServiceGateway.findCmpByName(activity, params, new SoaResponseHandler(this, "doQueryCompanyByExactName"));
	}

	/**
	 * 根据compID查询公司信息
	 * 
	 * @param compId
	 */
	protected void queryCompanyDetailById(String compId) {
		// Called when a real row is tapped in the search popup; the answer fills and may lock the
		// form.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uuid", aipApplication.constants.uuid);
		params.put("compId", compId);
		ServiceGateway.findCmpsByCompId(activity, params, new SoaResponseHandler(this, "doQueryCompanyDetailById"));
	}

	/**
	 * 根据新保存的公司Id查询公司信息
	 * 
	 * @param ID
	 */
	protected void queryCompanyDetailByNewId(String ID) {
		// Called only after an edit saved with requestCode 1, using the compId returned by the
		// save.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uuid", aipApplication.constants.uuid);
		params.put("compId", ID);
		ServiceGateway.getTempCompByUuidAndCompId(activity, params, new SoaResponseHandler(this, "doQueryCompanyDetailByNewId"));
	}

	/**
	 * 删除已绑定的公司
	 * 
	 * @param compId
	 */
	private void deleteBindCompany(String compId) {
		// Called after an edit that renamed the company, with the old compId; only a failure is
		// reported, as the "更新失败" toast.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uuid", aipApplication.constants.uuid);
		params.put("compId", compId);
		ServiceGateway.delMatchedComp(activity, params, new SoaResponseHandler(this, "deleteMyBindCompany"));
	}

	@Override
	public void onRequestStart() {
		// Every ServiceGateway call here passes this activity, so a loading dialog covers each
		// request from start to finish.
		showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		dismissLoadingDialog();
	}

	/**
	 * 返回接口结果
	 */
	@Override
	public void onSuccess(JsonObject response, String tag) {
		// Each branch matches the tag string given to SoaResponseHandler when the request was
		// sent, so a renamed tag must change in both places.
		if ("doQueryMyKpCompanyListFromTemp".equals(tag)) {// 获取开票公司列表（缓存）
			myCompanies.clear();
			JsonArray array = response.optJsonArray("compList");
			if (!ObjectUtils.isEmpty(array) || array != null) {
				for (int i = 0; i < array.length(); i++) {
					KpCompanyVo vo = new KpCompanyVo(array.optJsonObject(i));
					myCompanies.add(vo);
				}
			}
		} else if ("doQueryCompanyByName".equals(tag)) {// 根据公司名称查询
			JsonArray array = response.optJsonArray("compList");
			searchResults.clear();
			if (ObjectUtils.isEmpty(array)) {
				showShortToast("未找到该公司，请重新输入");
			} else {//显示
				try {
					// The placeholder row is an empty KpCompanyVo with only a label; it has no
					// compId, and its click only closes the popup.
					KpCompanyVo vo = new KpCompanyVo(new JsonObject("{}"));
					vo.setCompName("没找到？直接添加");
					searchResults.add(vo);
				} catch (JSONException e) {
					return;
				}
				for (int i = 0; i < array.length(); i++) {
					KpCompanyVo vo = new KpCompanyVo(array.optJsonObject(i));
					searchResults.add(vo);
				}
				showSearchResultPopup();
			}
		} else if ("doQueryCompanyDetailById".equals(tag)) {// 根据ID查询公司的详细信息
			// The cert slots are reset because the chosen company's pictures are not loaded;
			// status 1 locks the fields and hides the upload area and clear icons, any other
			// status unlocks them.
			KpCompanyVo vo = new KpCompanyVo(response.optJsonObject("company"));
			etCompName.setText(vo.getCompName());
			etTaxNum.setText(vo.getTaxNum());
			etCompTel.setText(vo.getCompTel());
			etCompAddr.setText(vo.getCompAddr());
			etCompBank.setText(vo.getCompBank());
			etBankNo.setText(vo.getCompBankNo());
			String logoImage = vo.getLogoImage();
			String placeUrl = "";
			if (!ObjectUtils.isEmpty(logoImage)) {
				placeUrl = CommonUtils.getPrefString(appContext, "zhexiangPath") + vo.getLogoImage();
				ivLogo.setTag(placeUrl);// 获取图片logo标识
				if (placeUrl.contains("default_logo")) {// 默认图片tag标识为空
					ivLogo.setTag("");
				}
			} else {
				ivLogo.setTag("");
			}
			ImageLoader.getInstance().displayImage(placeUrl, ivLogo, imageOptions);// 加载图片

			ivPic1.setImageResource(R.drawable.invoice_addcom_fileicon);
			ivPic1.setTag("");
			ivPic2.setImageResource(R.drawable.invoice_addcom_fileicon);
			ivPic2.setTag("");
			ivPic3.setImageResource(R.drawable.invoice_addcom_fileicon);
			ivPic3.setTag("");

			if (vo.getCompStatus() == 1) {// 已认证
				ivCertified.setVisibility(View.VISIBLE);
				llSanZheng.setVisibility(View.GONE);// 三证上传区域
				ivBankNoClear.setVisibility(View.GONE);// 清除银行账号按钮
				ivTaxNoClear.setVisibility(View.GONE);// 清除税号按钮
				setInputEnabled(false);// 设置为 不可编辑
			} else {
				ivCertified.setVisibility(View.GONE);
				llSanZheng.setVisibility(View.VISIBLE);// 三证上传区域
				setInputEnabled(true);// 设置为 可编辑
			}
		} else if ("doQueryCompanyByExactName".equals(tag)) {// 根据公司名称精确查询
			// Removed before the result is checked, so even an uncertified answer stops further
			// lookups on focus loss.
			etCompName.setOnFocusChangeListener(null);// 移除焦点监听
			KpCompanyVo vo = new KpCompanyVo(response.optJsonObject("company"));
			// Only a certified match changes the form; for any other status the typed data is left
			// as is.
			if (vo.getCompStatus() == 1) {// 已经认证，默认显示，不允许修改
				etCompName.setText(vo.getCompName());
				showShortToast("该公司信息已经认证，无法修改");
				etTaxNum.setText(vo.getTaxNum());
				etCompTel.setText(vo.getCompTel());
				etCompAddr.setText(vo.getCompAddr());
				etCompBank.setText(vo.getCompBank());
				etBankNo.setText(vo.getCompBankNo());
				String logoImage = vo.getLogoImage();
				String placeUrl = "";
				if (!ObjectUtils.isEmpty(logoImage)) {
					placeUrl = CommonUtils.getPrefString(appContext, "zhexiangPath") + vo.getLogoImage();
					ivLogo.setTag(placeUrl);// 获取图片logo标识
					if (placeUrl.contains("default_logo")) {// 默认图片tag标识为空
						ivLogo.setTag("");
					}
				} else {
					ivLogo.setTag("");
				}
				ImageLoader.getInstance().displayImage(placeUrl, ivLogo, imageOptions);// 加载图片

				ivPic1.setImageResource(R.drawable.invoice_addcom_fileicon);
				ivPic1.setTag("");
				ivPic2.setImageResource(R.drawable.invoice_addcom_fileicon);
				ivPic2.setTag("");
				ivPic3.setImageResource(R.drawable.invoice_addcom_fileicon);
				ivPic3.setTag("");
				if (vo.getCompStatus() == 1) {// 已认证
					ivCertified.setVisibility(View.VISIBLE);
					llSanZheng.setVisibility(View.GONE);// 三证上传区域
					ivBankNoClear.setVisibility(View.GONE);// 清除银行账号按钮
					ivTaxNoClear.setVisibility(View.GONE);// 清除税号按钮
					setInputEnabled(false);// 设置为 不可编辑
				} else {
					ivCertified.setVisibility(View.GONE);
					llSanZheng.setVisibility(View.VISIBLE);// 三证上传区域
					setInputEnabled(true);// 设置为 可编辑
				}
			}
		} else if ("addCompanyInfo".equals(tag)) {// 添加、修改公司信息
			// The counter goes up only for authLevel 1 and only when the saved name is not already
			// in the decoded device list, e.g. a list "A,B" with name "C" turns a count of 2 into
			// 3.
			if (aipApplication.constants.authLevel.equals(1L)) {// 判断是不是 未认证企业
				String compName = etCompName.getText().toString().trim();
				TelephonyManager telephonemanage = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				String ss = telephonemanage.getDeviceId();
				String companys = CommonUtils.getPrefString(application, ss + "_company");// 获取手机设备上已上传的公司信息集
				uploadedCompNames.clear();// 清空
				try {
					if (!ObjectUtils.isEmpty(companys)) {// 曾经上传过公司信息
						String str = URLDecoder.decode(companys, "utf-8");
						String[] arr = str.split(",");
						for (int i = 0; i < arr.length; i++) {
							uploadedCompNames.add(arr[i]);
						}
					}
					if (!uploadedCompNames.contains(compName)) {// 该公司为新添加，用户操作次数加一
						String count = CommonUtils.getPrefString(application, ss + "_count");
						int nowCount = Integer.parseInt(ObjectUtils.isEmpty(count) ? "0" : count);
						nowCount++;
						CommonUtils.setPrefString(application, ss + "_count", "" + nowCount);
					}
				} catch (Exception e) {
					// Any failure while reading or decoding the preference returns before the edit
					// or add routing below, so no toast or navigation follows.
					e.printStackTrace();
					return;
				}
			}
			if (!ObjectUtils.isEmpty(companyInfo)) {// 修改公司信息
				String oldName = companyInfo.getCompName();
				String oldID = companyInfo.getCompId();
				String newName = etCompName.getText().toString().trim();
				String compId = response.optString("compId");
				// A rename saves under a new name, so the old binding is removed with its old
				// compId.
				if (!newName.equals(oldName)) {// 修改过公司名称，需删除以前绑定的公司
					deleteBindCompany(oldID);
				}
				showShortToast("您已成功修改公司信息");

				if (requestCode == 1) {
					queryCompanyDetailByNewId(compId);
					return;
				}
				if (requestCode == 2) {
					CommonUtils.setPrefBoolean(activity, "needKPVerify", true);
					finish();
					return;
				}
				if (requestCode == 3) {
					CommonUtils.setPrefBoolean(activity, "needKPVerify", true);
					finish();
					return;
				}
				if (requestCode == 4) {// 跳转到我的开票公司
					CommonUtils.setPrefBoolean(activity, "needKPVerify", true);
					openActivity(MyKpCompanyActivity.class, true);
					return;
				}
			} else {// 新添加公司信息
				// New entries always end on the company list once the dialog's button is pressed.
				CustomDialog customDialog = new CustomDialog(activity);
				customDialog.showSingleButton("", "", "您已成功添加该公司发票信息", "确定", new CustomDialog.SingleButtonListener() {

					@Override
					public void onOkListener() {
						openActivity(MyKpCompanyActivity.class, true);
					}
				});
			}
		} else if ("doQueryCompanyDetailByNewId".equals(tag)) {// 根据新ID查询公司详情
			// The saved company's JSON is cached under keys built from userId, together with a
			// flag marking it as coming from cache, before the page closes.
			String result = response.optJsonObject("company").toString();
			if (!ObjectUtils.isEmpty(result)) {
				CommonUtils.setPrefBoolean(activity, aipApplication.constants.userId + "_kpCompVo_fromCache", true);
				CommonUtils.setPrefString(activity, aipApplication.constants.userId + "_kpCompVo", result);
				finish();
			}
		}
	}

	/**
	 * 设置公司信息是否可编辑
	 */
	private void setInputEnabled(boolean flag) {
		// Only the five detail fields change focusability and colour; the name field stays
		// editable so a locked form can still be left by typing another name.
		isEditable = flag;
		etTaxNum.setFocusable(flag);
		etTaxNum.setFocusableInTouchMode(flag);
		etCompTel.setFocusable(flag);
		etCompTel.setFocusableInTouchMode(flag);
		etCompAddr.setFocusable(flag);
		etCompAddr.setFocusableInTouchMode(flag);
		etCompBank.setFocusable(flag);
		etCompBank.setFocusableInTouchMode(flag);
		etBankNo.setFocusable(flag);
		etBankNo.setFocusableInTouchMode(flag);
		// Focus is moved through each detail field and ends on the name field with the last call
		// below.
		if (flag) {// 可编辑
			etTaxNum.requestFocus();
			etCompTel.requestFocus();
			etCompAddr.requestFocus();
			etCompBank.requestFocus();
			etBankNo.requestFocus();
			etTaxNum.setTextColor(getResources().getColor(R.color.ime_text_color));
			etCompTel.setTextColor(getResources().getColor(R.color.ime_text_color));
			etCompAddr.setTextColor(getResources().getColor(R.color.ime_text_color));
			etCompBank.setTextColor(getResources().getColor(R.color.ime_text_color));
			etBankNo.setTextColor(getResources().getColor(R.color.ime_text_color));
		} else {
			etTaxNum.setTextColor(getResources().getColor(R.color.text_color_hint));
			etCompTel.setTextColor(getResources().getColor(R.color.text_color_hint));
			etCompAddr.setTextColor(getResources().getColor(R.color.text_color_hint));
			etCompBank.setTextColor(getResources().getColor(R.color.text_color_hint));
			etBankNo.setTextColor(getResources().getColor(R.color.text_color_hint));
		}
		etCompName.requestFocus();// 该公司名称获取焦点
	}

	/**
	 * 显示搜索结果列表
	 */
	private void showSearchResultPopup() {
		ColorDrawable dw = new ColorDrawable(0x66000000);
		final View selectCompanyView = LayoutInflater.from(activity).inflate(R.layout.kp_select_company_pop, null);
		// A new popup and adapter are built on each search, each holding searchResults as filled
		// for that answer.
		companyPopup = new PopupWindow(selectCompanyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		companyPopup.setOutsideTouchable(true);
		companyPopup.setBackgroundDrawable(dw);
		companyPopup.setFocusable(true);
		companyPopup.update();
		selectCompanyView.findViewById(R.id.rl_parent).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				companyPopup.dismiss();
			}
		});
		ListView lv_address = selectCompanyView.findViewById(R.id.lv_company_list);
		companyAdapter = new CompanySelectAdapter(activity, searchResults);
		lv_address.setAdapter(companyAdapter);

		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Index 0 is the placeholder, so tapping it keeps the typed name and lets the user
				// fill the rest by hand.
				if (position == 0) {// 点击"直接添加"选项
					companyPopup.dismiss();
					return;
				}
				String compId = searchResults.get(position).getCompId();
				if (!ObjectUtils.isEmpty(compId)) {
					queryCompanyDetailById(compId);
				}
				companyPopup.dismiss();
			}
		});
		View topView = getLayoutInflater().inflate(R.layout.activity_add_kp_company, null);
		companyPopup.showAtLocation(topView, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onFailure(JsonObject response, String tag) {
		// A failed unbind only shows a toast, a failed exact lookup is silent, and every other
		// failure shows the server's "message" field.
		if ("deleteMyBindCompany".equals(tag)) {
			showShortToast("更新失败");
			return;
		}
		if ("doQueryCompanyByExactName".equals(tag)) {
			return;
		}
		CustomDialog.showMessage(activity, response.optString("message"));// 展示错误提示信息
	}

	/**
	 * 用户取消请求
	 * 
	 * @param responseBody
	 */
	@Override
	public void onResponse(String responseBody) {
		// Only the cancel string resource is shown; no form state changes.
		showShortToast(R.string.cancel);
	}

	/**
	 * 拍照按钮 点击拍照功能
	 */
	private void startTakePhoto() {
		// The camera screen hands its picture back through its static capturedBitmap, read in
		// onActivityResult.
		startActivityForResult(new Intent(this, KpTakePhotoActivity.class), REQUEST_TAKE_PHOTO);
	}

	/**
	 * 去相册功能 选择照片
	 */
	private void startPickPhoto() {
		// The chooser offers any app that returns an image for ACTION_GET_CONTENT.
		Intent intent = new Intent();
		/*
		 * 开启Pictures画面Type设定为image
		 */
		intent.setType("image/*");
		/*
		 * 使用Intent.ACTION_GET_CONTENT这个Action
		 */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		/*
		 * 取得相片后返回本画面
		 */
		startActivityForResult(Intent.createChooser(intent, ""), REQUEST_PICK_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; data must be non-null on both paths, so the camera screen has
		// to return an Intent for its shot to be used.
		if (-1 == resultCode && null != data) {
			if (requestCode == REQUEST_PICK_PHOTO) {// 设置图片
				photoUri = data.getData();// 去相册返回的URL路径
				// The media path lookup falls back to FileUtils2 when empty, but the value is
				// replaced below by the saved PNG path, which is what gets uploaded.
				localPicPath = getRealPathFromUri(photoUri);// 获取路径
				if (ObjectUtils.isEmpty(localPicPath)) {// 从相册中获取数据rpath 为空,使用内容提供器处理
					localPicPath = FileUtils2.getPathFromUri(appContext, photoUri);
				}
				// The picked image goes through loadBitmapFromUri first, so the file saved and
				// uploaded below is that scaled and compressed bitmap, not the original picture.
				Bitmap imgBitmap = null;
				try {
					imgBitmap = loadBitmapFromUri(this, photoUri);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (ObjectUtils.isEmpty(imgBitmap)) {
					showShortToast("获取图片不正确");
				} else {
					localPicPath = saveBitmapToFile(imgBitmap);// 返回本地保存路径
					if (!ObjectUtils.isEmpty(localPicPath)) {
						messageHandler.sendEmptyMessage(MSG_START_UPLOAD);
					} else {
						showShortToast("图片本地保存失败");
					}
				}
			} else if (requestCode == REQUEST_TAKE_PHOTO) {
				// The picture is saved before the static bitmap is recycled; recycling first would
				// leave nothing to write, and recycling at all releases the pixels the static
				// field still holds.
				localPicPath = saveBitmapToFile(KpTakePhotoActivity.capturedBitmap);
				if (KpTakePhotoActivity.capturedBitmap != null && !KpTakePhotoActivity.capturedBitmap.isRecycled()) {
					KpTakePhotoActivity.capturedBitmap.recycle();
				}
				if (!ObjectUtils.isEmpty(localPicPath)) {
					messageHandler.sendEmptyMessage(MSG_START_UPLOAD);
				} else {
					showShortToast("图片本地保存失败");
				}
			} else {
				showShortToast("回调返回内容为空，不能正常进行");
			}

		} else {
			Logger.debug(TAG, "相机未拍照，或者返回信息为空");
		}
	}

	/**
	 * 解析图像 图片压缩，避免内存溢出，占用空间大,此压缩为QUALITY 质量压缩，不利于加载图片
	 * 
	 * @param bitmap
	 * @return
	 */
	private Bitmap compressBitmap(Bitmap bitmap) {
		// The first pass inside the loop re-encodes at quality 100, then each further pass drops
		// by 10 until the JPEG fits: length / 1024 > 150 means files of 154,624 bytes or more are
		// shrunk again.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		while (baos.toByteArray().length / 1024 > 150) {
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		return BitmapFactory.decodeStream(isBm, null, null);
	}

	/**
	 * 解析图像 图片压缩，避免内存溢出，占用空间大
	 * 
	 * @param bitmap
	 * @return
	 */
	private Bitmap scaleBitmap(Bitmap bitmap) {
		// Above 1 MB the JPEG is re-encoded at quality 50; sampling then caps width at 800 and
		// height at 480, e.g. 2000x1000 gives int(2000/800) = 2 and 600x1200 gives int(1200/480) =
		// 2, before compressBitmap.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Bitmap resultBitmap = null;
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		if (baos.toByteArray().length / 1024 > 1024) {// 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
			baos.reset();// 重置baos即清空baos
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 这里压缩50%，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 设置范围
		float ww = 800;// 宽度在设置为800px
		float hh = 480;// 高度设置为480px
		int be = 1;
		if (w > h && w > ww) {// 宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 高度大的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;
		isBm = new ByteArrayInputStream(baos.toByteArray());
		bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		bitmap = compressBitmap(bitmap);// 压缩好比例大小后再进行质量压缩
		resultBitmap = bitmap;
		return resultBitmap;
	}

	/**
	 * Doubles the sample size while both halves stay at least 70 px, e.g. 1000x600: 1, then 2
	 * (500, 300), 4 (250, 150), 8 (125, 75), then 62 < 70 stops at 8; any Throwable gives null.
	 */
	private Bitmap decodeSampledFile(String sPath) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(sPath, options);

			int SAMPLE_SIZE = 1;
			int WIDTH = 70;
			int HEIGHT = 70;
			while (options.outWidth / SAMPLE_SIZE / 2 >= WIDTH && options.outHeight / SAMPLE_SIZE / 2 >= HEIGHT) {
				SAMPLE_SIZE *= 2;
			}

			options = new BitmapFactory.Options();
			options.inSampleSize = SAMPLE_SIZE;
			bitmap = BitmapFactory.decodeFile(sPath, options);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return bitmap;
	}

	/* 从返回的Uri获取在SD的地址 */
    private String getRealPathFromUri(Uri contentUri) {
		// Reads the DATA column from the first row of the query; a null cursor gives null, which
		// onActivityResult handles with its fallback.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} else {
			return null;
		}
	}

    private String saveBitmapToFile(Bitmap bitmap) {
		String imgFileName = "";
		// Each save writes a new "image" + millisecond-count + ".png" file in external DCIM and,
		// as a side effect, points photoUri at it; PNG is lossless, so the 90 has no effect on
		// quality.
		File imgFile = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "image" + (new Date()).getTime() + ".png");
		photoUri = Uri.fromFile(imgFile);

		Logger.error(TAG, "保存图片到指定的目录" + imgFile.getAbsolutePath());
		if (imgFile.exists()) {
			imgFile.delete();
		}

		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(imgFile);
			// Returns "" when encoding or writing fails, which callers treat as a failed local
			// save.
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut)) {
				return "";
			}
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		imgFileName = imgFile.getAbsolutePath();
		return imgFileName;
	}

	/**
	 * 处理上传结果
	 */
    private Handler messageHandler = new Handler() {
		// A Handler made with the no-argument constructor runs on the looper of the thread that
		// created the activity, so upload callbacks reach the views through it.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_UPLOAD:
				uploadPic();
				break;
			case MSG_UPLOAD_DONE:
				String str = "响应码：" + msg.arg1 + "\n响应信息：" + msg.obj.toString() + "\n耗时：" + ImageUploader.getElapsedSeconds() + "秒";
				if (msg.arg1 == 1) {
					JsonObject obj = null;
					try {
						// The first five characters of the reply are dropped before it is parsed
						// as JSON; returnValue.pictureUrl is the address later sent on save.
						obj = new JsonObject(msg.obj.toString().substring(5));
					} catch (JSONException e) {
						e.printStackTrace();
						showShortToast("上传失败,请重新再试 " + msg.obj.toString());
						return;
					}
					String picUrl = obj.optJsonObject("returnValue").optString("pictureUrl");
					if (ivLogo != null && ivPic1 != null && ivPic2 != null && ivPic3 != null) {// 图片控件均已初始化
						switch (picIndex) {
						case PIC_LOGO:
							logoPicUrl = picUrl;// 已上传图片地址
							ivLogo.setImageBitmap(decodeSampledFile(localPicPath));
							// The tag takes photoUri, which saveBitmapToFile set to the uploaded
							// PNG, so a later tap opens the local file rather than the server
							// copy.
							ivLogo.setTag(photoUri.toString());// 图片tag标识
							break;
						case PIC_CERT_1:
							certPicUrl1 = picUrl;// 已上传图片地址
							ivPic1.setImageBitmap(decodeSampledFile(localPicPath));
							ivPic1.setTag(photoUri.toString());// 图片tag标识
							break;
						case PIC_CERT_2:
							certPicUrl2 = picUrl;// 已上传图片地址
							ivPic2.setImageBitmap(decodeSampledFile(localPicPath));
							ivPic2.setTag(photoUri.toString());// 图片tag标识
							break;
						case PIC_CERT_3:
							certPicUrl3 = picUrl;// 已上传图片地址
							ivPic3.setImageBitmap(decodeSampledFile(localPicPath));
							ivPic3.setTag(photoUri.toString());// 图片tag标识
							break;
						default:
							showShortToast("未找到对应image位置");
							break;
						}
					} else {
						return;
					}
				} else {
					showShortToast("上传失败,请重新再试 " + msg.obj.toString());
				}
				break;
			case MSG_UPLOAD_ERROR:
				dismissLoadingDialog();
				showShortToast("上传失败,请重新再试 " + msg.arg1);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onUploadResult(int resultCode, String msg) {
		// The loading dialog from uploadPic is dismissed as soon as a result arrives; the result
		// itself is handled on the handler's thread.
		dismissLoadingDialog();
		Message message = Message.obtain();
		message.what = MSG_UPLOAD_DONE;
		message.arg1 = resultCode;
		message.obj = msg;
		messageHandler.sendMessage(message);
	}

	// 上传图片
	private void uploadPic() {
		// The uploader is a shared instance, so the listener is set again on each call; the file
		// goes in a part named "pic" with picName as an extra field.
		showLoadingDialog();
		ImageUploader uploader = ImageUploader.getInstance();
		uploader.setUploadListener(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("picName", picName);
		uploader.uploadFile(localPicPath, "pic", uploadUrl, params);
	}

	/**
	 * 图片上传错误回调
	 */
	@Override
	public void onUploadError(int resultCode) {
		// Errors take the same handler route, which also dismisses the loading dialog and shows
		// the code.
		Message message = Message.obtain();
		message.what = MSG_UPLOAD_ERROR;
		message.arg1 = resultCode;
		messageHandler.sendMessage(message);
	}

	@Override
	public void onUploadProgress(int progress) {
		Message message = Message.obtain();
		message.what = MSG_UPLOAD_PROGRESS;
		message.arg1 = progress;
		messageHandler.sendMessage(message);
	}

	/**
	 * Passing null for vo opens add mode; requestCode only matters for edits, as onSuccess routes
	 * on it.
	 */
	public static void launch(Activity context, KpCompanyVo vo, int requestCode) {
		Intent intent = new Intent(context, AddKpCompanyActivity.class);
		intent.putExtra("companyInfo", vo);
		intent.putExtra("requestCode", requestCode);
		context.startActivity(intent);
	}
}
