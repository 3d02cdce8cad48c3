/*
 * Lists the companies that support invoicing in a chosen city, filtered by a merchant category
 * picked from a popup list. Startup reads the cached address, resolves the province and city codes
 * from AppConstants.regionList, and asks for the categories. The category response picks a default
 * category and then triggers the first company query, so companies are always loaded after
 * categories. Changing the city in LocalCitySelectActivity runs that category-then-company chain
 * again. Picking a category, pulling down or pulling up re-queries only the companies, and the
 * action string tells onSuccess whether to replace the list or append to it.
 */
package com.evvinia.tonglianqianbao.activity.kpinvoice;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.LocalCitySelectActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.SupportCompanyAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.LabeledValue;
import com.evvinia.tonglianqianbao.adapter.bean.MerchantCityVo;
import com.evvinia.tonglianqianbao.adapter.bean.SupportCompanyVo;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CheckSupportCompanyActivity extends BaseActivity implements
        View.OnClickListener, ApiCallback,
        PullToRefreshBase.OnRefreshListener2<ListView> {
    /** TAG */
    private static String TAG = CheckSupportCompanyActivity.class
            .getSimpleName();

    /** application */
    private AipApplication app;

    /** PullToRefreshListView 下拉刷新上拉加载更多list */
    private PullToRefreshListView listView;

    /** SupportCompanyAdapter 支持开票公司列表适配器 */
    private SupportCompanyAdapter adapter;

    /** CategoryAdapter 商户分类列表适配器 */
    private CategoryAdapter categoryAdapter;

    /** List<SupportCompanyVo> 支持开票的公司数据 */
    private List<SupportCompanyVo> companies = new ArrayList<SupportCompanyVo>();

    /** 支持开票的分类数据 */
    private List<CategoryItem> categories = new ArrayList<CategoryItem>();

    /** String 开票分类编号 */
    private String categoryCode = "";

    /** String 所在省份名 */
    private String provinceName = "";

    /** String 所在城市名 */
    private String cityName = "";

    /** String 省份编码 */
    private String provinceCode = "310000";

    /** String 城市编码 */
    private String cityCode = "310100";

    /** 页码 */
    private int page = 1;

    /** 总条数 */
    private long totalCount = 0;

    private Button button;

    private TextView addressText;

    private LinearLayout addressLayout;

    private LinearLayout dropDownLayout;

    TextView nameText;

    ImageView categoryIcon;

    private PopupWindow categoryPopup;

    private ListView categoryListView;

    Button rightButton;

    /**
     * Request code for the city picker. onActivityResult ignores results carrying any other code.
     */
    private int cityRequestCode = 1003;

    private LinearLayout emptyView;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_check_support_company_list);
    }

    @Override
    public void setUpViews() {
        app = ((AipApplication) getApplication());

        // Below KitKat the v_title view is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.v_title).setVisibility(View.GONE);
        }

        rightButton = findViewById(R.id.btn_right);
        rightButton.setVisibility(View.VISIBLE);

        // The close button's layout params are switched to wrap its text.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightButton
                .getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        rightButton.setText("关闭");
        rightButton.setOnClickListener(this);

        addressText = findViewById(R.id.tv_address);

        String address = CacheUtils.get("localAppAdressInfo");
        // The cached address is split on '|' into province and city. For example "P|C" gives
        // province P and city C. With fewer than two parts, the label falls back to 上海市 and both
        // names stay empty.
        String[] partsOfAdd = address.split("\\|");
        if (partsOfAdd.length < 2 || ObjectUtils.isEmpty(address)) {
            addressText.setText("上海市");
        } else {
            addressText.setText(partsOfAdd[1]);
            provinceName = partsOfAdd[0];
            cityName = partsOfAdd[1];
        }
        // This must run before loadCategories, which sends provinceCode and cityCode. With an
        // empty city name no region matches, and the default code 310100 is kept.
        cityCode = resolveCityCode(cityName);

        emptyView = findViewById(R.id.ll_no_record);

        addressLayout = findViewById(R.id.ll_address);
        addressLayout.setOnClickListener(this);

        dropDownLayout = findViewById(R.id.ll_drop_down);
        dropDownLayout.setOnClickListener(this);

        nameText = findViewById(R.id.tv_name);

        // The initial label matches the category name that the category response selects as the
        // default.
        nameText.setText("酒店");

        categoryIcon = findViewById(R.id.iv_select_category_icon);

        // The category request goes out before the popup, categoryAdapter and listView are set up
        // below. The response handler uses all three, and they are assigned once setUpViews
        // returns.
        loadCategories();

        initCategoryPopup();

        listView = findViewById(R.id.lv_support_kpcompany_list);
        listView.setShowIndicator(false);
        listView.setOnRefreshListener(this);

        adapter = new SupportCompanyAdapter(activity, companies);
        listView.setAdapter(adapter);

    }

    /**
     * Returns the value of the first region whose label contains cityName, or 310100 when nothing
     * matches. As a side effect it copies the match into app.userInfo and sets provinceCode from
     * the region's extra field.
     */
    private String resolveCityCode(String cityName) {
        String cityCode = "310100";
        List<LabeledValue> regionList = AppConstants.regionList;
        for (LabeledValue region : regionList) {
            // An empty city name would be contained in every label, so it is skipped outright to
            // keep the default codes.
            if (cityName.isEmpty() || !region.getLabel().contains(cityName)) {
                continue;
            }

            // The copy is built with hint, extra, label and value in that order. getValue becomes
            // the city code and getExtra the province code.
            LabeledValue userInfo = new LabeledValue(region.getHint(),
                    region.getExtra(), region.getLabel(), region.getValue());
            app.userInfo = userInfo;
            cityCode = userInfo.getValue();
            provinceCode = userInfo.getExtra();

            break;
        }
        return cityCode;
    }

    private void initCategoryPopup() {
        // The popup background is semi-transparent black.
        ColorDrawable cd = new ColorDrawable(0x66000000);
        View popup = LayoutInflater.from(activity).inflate(
                R.layout.select_category_pop, null);

        categoryPopup = new PopupWindow(popup, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Outside touches and focus let a tap outside the popup or the back key dismiss it, which
        // in turn fires onDismiss below.
        categoryPopup.setOutsideTouchable(true);
        categoryPopup.setBackgroundDrawable(cd);
        categoryPopup.setFocusable(true);
        categoryPopup.update();

        categoryListView = popup.findViewById(R.id.lv_select_category);

        // A single row built from an empty JsonObject gives the popup list an entry before the
        // category response arrives. That response clears it.
        CategoryItem item = new CategoryItem(new JsonObject());
        categories.add(item);

        categoryAdapter = new CategoryAdapter(activity, categories);
        categoryListView.setAdapter(categoryAdapter);

        categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores the down arrow that onClick switches to the up arrow when the popup
                // opens.
                categoryIcon.setImageResource(R.drawable.bill_icon_down_bg);
            }
        });

        LinearLayout drawbackButton = (LinearLayout) popup
                .findViewById(R.id.ll_drawback);
        drawbackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                categoryPopup.dismiss();
            }
        });

    }

    private void loadCategories() {
        JsonObject requestObject = new JsonObject();
        requestObject.put("YHBH", app.constants.userId);
        requestObject.put("SHFN", provinceCode);
        requestObject.put("CHSH", cityCode);
        // The category query sends fixed string values 0 for DQYM and MYTS.
        requestObject.put("DQYM", "0");
        requestObject.put("MYTS", "0");

        WalletApi.invokeR1006_0004_21B(activity, requestObject,
                new ActionResponseHandler(this, "查询开票支持的商户分类"));
    }

    private void queryCompanies(String action) {
        JsonObject requestObject = new JsonObject();
        requestObject.put("YHBH", app.constants.userId);
        requestObject.put("SHFN", provinceCode);
        requestObject.put("CHSH", cityCode);
        requestObject.put("FLBM", categoryCode);
        // DQYM is put as an int here, unlike the string values used in the category request, and
        // MYTS is fixed at 20.
        requestObject.putInt("DQYM", page);
        requestObject.put("MYTS", "20");

        WalletApi.invokeR1006_0004_21A(activity, requestObject,
                new ActionResponseHandler(this, action));
    }

    @Override
    public void onRequestStart() {
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        // 关闭加载对话框
        dismissLoadingDialog();

    }

    @Override
    public void onSuccess(JsonObject result, String action) {
        if ("查询开票支持的商户分类".equals(action)) {
            JsonArray jsonArray = result.optJsonArray("FLLB");
            // The placeholder row and any earlier categories are dropped, so a city change shows
            // only that city's categories.
            categories.clear();
            if (!ObjectUtils.isEmpty(jsonArray)) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    CategoryItem item = new CategoryItem(jsonArray.optJsonObject(i));
                    categories.add(item);

                    // The category named 酒店 becomes the default filter, which matches the label
                    // set in setUpViews. If several match, the last one wins and the page goes back
                    // to 1.
                    if (item.getName().equals("酒店")) {
                        categoryCode = item.getCode();
                        page = 1;
                    }
                }
                // 设置ListView的高度
                if (categories.size() > 5) {
                    // The first row is measured and the list is capped at five rows. For example,
                    // rows 40 px high with 1 px dividers give a list 205 px high, and the rest
                    // scroll.
                    View view = categoryAdapter.getView(0, null, categoryListView);
                    view.measure(0, 0);
                    int itemHeight = view.getMeasuredHeight()
                            + categoryListView.getDividerHeight();
                    int listHeight = itemHeight * 5;
                    categoryListView.getLayoutParams().height = listHeight;
                }

                categoryAdapter.notifyDataSetChanged();
            }

            // Companies are queried after every category response, even when no categories came
            // back. In that case categoryCode keeps its previous value.
            queryCompanies("doQuerySupportKPCompanyList");

        } else if ("backToTop".equals(action)
                || "doQuerySupportKPCompanyList".equals(action)) {
            listView.onRefreshComplete();

            JsonArray jsonArray = result.optJsonArray("JLLB");
            totalCount = result.optLong("ZTS");
            // Refresh and category changes replace the company list instead of appending to it.
            companies.clear();

            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    SupportCompanyVo company = new SupportCompanyVo(
                            jsonArray.optJsonObject(i));
                    companies.add(company);
                }
                adapter.notifyDataSetChanged();
            }
            if (companies.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            // Once the shown companies reach ZTS only pulling from the start is allowed. Otherwise
            // both are. For example, 20 shown of 45 gives BOTH.
            if (companies.size() >= totalCount) {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }

        } else if ("loadNextPage".equals(action)) {
            listView.onRefreshComplete();

            // After the new companies are appended, the list is copied into temp, cleared and
            // refilled from temp. It ends up with the same rows in the same order, for example 20
            // existing plus 20 new gives 40.
            List<SupportCompanyVo> temp = new ArrayList<SupportCompanyVo>();
            JsonArray jsonArray = result.optJsonArray("JLLB");
            totalCount = result.optLong("ZTS");

            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    SupportCompanyVo company = new SupportCompanyVo(
                            jsonArray.optJsonObject(i));
                    companies.add(company);
                }
                temp.addAll(companies);
                companies.clear();
                companies.addAll(temp);
                adapter.notifyDataSetChanged();
            }
            if (companies.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            // Same rule as for refresh: once companies reach ZTS, only pull-down is left.
            if (companies.size() >= totalCount) {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
    }

    @Override
    public void onFailure(JsonObject result, String action) {
        CustomDialog.showMessage(activity, result.optString("message"));
        listView.onRefreshComplete();
        if ("loadNextPage".equals(action)) {
            // Rolls back the increment made in onPullUpToRefresh, so a retry asks for the same
            // page.
            page--;
        }
        // On any failure the list is hidden and the empty view is shown, however many companies
        // were already listed.
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    @Override
    public void onResponse(String action) {
        showShortToast(R.string.cancel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_address:
            startActivityForResult(new Intent(activity, LocalCitySelectActivity.class), cityRequestCode);
            break;
        case R.id.ll_drop_down:
            // The arrow flips up while the popup is showing. The popup's dismiss listener flips it
            // back down.
            categoryIcon.setImageResource(R.drawable.bill_icon_up_bg);
            categoryPopup.showAsDropDown(v);
            break;
        case R.id.btn_right:
            finish();
            break;
        case R.id.parent_shadow:
            categoryPopup.dismiss();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The city result is handled only when it carries data, RESULT_OK and the city request
        // code.
        if (null == data || RESULT_OK != resultCode
                || cityRequestCode != requestCode) {
            return;
        }
        MerchantCityVo select = (MerchantCityVo) data
                .getSerializableExtra("selectCity");
        if (select != null) {
            addressText.setText(select.getCityName());
            provinceName = select.getProvince();
            cityName = select.getCityName();
            // A city change reloads categories, which then reloads companies. The page goes back
            // to 1.
            cityCode = resolveCityCode(cityName);
            page = 1;

            loadCategories();

            // The dialog is shown after the category request has been sent.
            showLoadingDialog();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        showLoadingDialog();
        page = 1;

        queryCompanies("backToTop");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        showLoadingDialog();
        page++;

        queryCompanies("loadNextPage");
    }

    /**
     * Binds CategoryItem entries to popup rows. Each row's name view also applies that category as
     * the filter when tapped.
     */
    class CategoryAdapter extends BaseAdapter {

        /** Context 上下文 */
        private Context context;

        /** List<CategoryItem> 类型名称 */
        private List<CategoryItem> categories;

        /**
         * 构造方法
         * @param context
         * @param categories
         */
        public CategoryAdapter(Context context,
                List<CategoryItem> categories) {
            this.context = context;
            this.categories = categories;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the view tag, with a CategoryHolder caching the name view.
            CategoryHolder holder;
            if (convertView == null) {
                holder = new CategoryHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_support_kpcompany_category, null);

                holder.nameText = convertView.findViewById(R.id.tv_category_name);

                convertView.setTag(holder);
            } else {
                holder = (CategoryHolder) convertView.getTag();
            }
            if (categories.size() == 0) {// 无数据
                convertView = null;
            } else {
                final CategoryItem item = categories.get(position);
                holder.nameText.setText(item.getName());
                // Each bind attaches a new listener that captures this row's item, so a recycled
                // row applies its current category rather than an earlier one.
                holder.nameText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Selecting a category updates the filter code and label, restarts at page
                        // 1, closes the popup and reloads the companies.
                        categoryCode = item.getCode();
                        nameText.setText(item.getName());

                        page = 1;

                        categoryPopup.dismiss();
                        queryCompanies("doQuerySupportKPCompanyList");
                    }
                });
            }

            return convertView;
        }
    }

    class CategoryHolder {
        TextView nameText;
    }

    /**
     * Category entry parsed from a FLLB element. FLBH gives the code and FLMC the name.
     */
    class CategoryItem {
        private String code;
        private String name;

        public CategoryItem(JsonObject object) {
            code = object.optString("FLBH");
            name = object.optString("FLMC");
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
