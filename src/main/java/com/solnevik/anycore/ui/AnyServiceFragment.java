/*
 * Builds the customer-support screen: a list of contact rows (online chat, QQ, hotline, email)
 * whose values are read through PreferenceUtil, where tapping a row opens the matching app or web
 * page. onAttach stores the context and reads the contact values. initView finds the list and
 * calls initData, which drops the online row when no online contact is stored, zips the parallel
 * arrays into one map per row and hands the maps to SItemAdapter. The adapter draws each row by
 * position and picks the click action by the row's display name.
 */
package com.solnevik.anycore.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevik.anycore.bean.SdkInfo;
import com.solnevik.anycore.utils.LogUtil;
import com.solnevik.anycore.utils.PreferenceUtil;
import com.solnevik.anycore.utils.ResourceUtils;
import com.solnevik.anycore.utils.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客服fragment
 */
public class AnyServiceFragment extends AnyBaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach; every resource and preference lookup in this class goes through it, so none
     * of them work before the fragment is attached.
     */
    protected Context mContext;
    private View view;
    private TextView tv_version;
    /**
     * btn_item, name_item, number_item and image_item are parallel arrays: index i of each
     * describes row i, so they must keep the same order and at least name_item's length.
     */
    private String[] btn_item = {"联系客服", "QQ交谈", "拨打电话", "发送邮件"};
    private String[] name_item = {"在线客服", "客服QQ", "客服热线", "邮箱"};
    private String[] number_item = {PreferenceUtil.getString(mContext, "contact_online"), PreferenceUtil.getString(mContext, "qq"),
            PreferenceUtil.getString(mContext, "tel"), PreferenceUtil.getString(mContext, "email")};
    /**
     * Drawable ids resolved by name at runtime in initData, in the same order as name_item.
     */
    private int[] image_item;
    /**
     * Each call to initData appends to this list without clearing it; the adapter is given this
     * same list instance.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private SItemAdapter adapter;
    private ListView listView;
    private WebView serviceWv;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // 字段初始化时 mContext 还为空，这里用已有的 context 重新读取联系方式
        number_item = new String[]{PreferenceUtil.getString(mContext, "contact_online"), PreferenceUtil.getString(mContext, "qq"),
                PreferenceUtil.getString(mContext, "tel"), PreferenceUtil.getString(mContext, "email")};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is looked up by name through ResourceUtils; attachToRoot is false because
        // the fragment manager adds the returned view to container itself.
        view = inflater.inflate(ResourceUtils.getLayoutId(mContext, "any_activity_customer_service"), container, false);
        return view;
    }

    @Override
    protected void initVariable() {

    }

    @Override
    protected void initView() {
        // Depends on view having been set by onCreateView.
        listView = (ListView) view.findViewById(ResourceUtils.getId(mContext, "any_float_btn_cs_listview"));
        tv_version = (TextView) view.findViewById(ResourceUtils.getId(mContext, "any_float_btn_tv_version"));
        tv_version.setText("SDK 版本：" + SdkInfo.getInstance().getSdkVersion());
        // The version text is filled in but the label stays hidden.
        tv_version.setVisibility(View.GONE);
        initData();
    }


    private void initData() {
        image_item = new int[]{
                ResourceUtils.getDrawableId(mContext, "any_float_btn_cs_online"),
                ResourceUtils.getDrawableId(mContext, "any_float_btn_cs_qq"),
                ResourceUtils.getDrawableId(mContext, "any_float_btn_cs_phone"),
                ResourceUtils.getDrawableId(mContext, "any_float_btn_cs_e_mail")
        };
        // With no online contact stored, all four arrays are rebuilt with three entries, so QQ
        // moves to index 0, hotline to 1 and email to 2; e.g. an empty contact_online gives the
        // rows QQ, hotline, email.
        if (TextUtils.isEmpty(PreferenceUtil.getString(mContext, "contact_online"))) {
            image_item = new int[]{
                    ResourceUtils.getDrawableId(mContext, "any_float_btn_cs_qq"),
                    ResourceUtils.getDrawableId(mContext, "any_float_btn_cs_phone"),
                    ResourceUtils.getDrawableId(mContext, "any_float_btn_cs_e_mail")
            };
            btn_item = new String[]{"QQ交谈", "拨打电话", "发送邮件"};
            name_item = new String[]{"客服QQ", "客服热线", "邮箱"};
            number_item = new String[]{PreferenceUtil.getString(mContext, "qq"),
                    PreferenceUtil.getString(mContext, "tel"),
                    PreferenceUtil.getString(mContext, "email")

            };
        }

        for (int i = 0; i < name_item.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", name_item[i]);
            map.put("number", number_item[i]);
            // Stored as a boxed Integer; getView turns it back into an int with toString and
            // Integer.valueOf.
            map.put("image", image_item[i]);
            map.put("btn", btn_item[i]);
            list.add(map);
        }
        adapter = new SItemAdapter(mContext, list);
        listView.setFocusable(false);
        listView.setAdapter(adapter);
    }


    @Override
    protected void initListener() {


    }


    private void call(String str) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + str));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * listview适配器
     */
    public class SItemAdapter extends BaseAdapter {


        /**
         * Shadows the fragment's mContext; list is the fragment's own list, passed in by
         * reference.
         */
        private Context mContext;
        private List<Map<String, Object>> list;

        public SItemAdapter(Context context, List<Map<String, Object>> list) {
            this.mContext = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row map, so row data must be read from list.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder = null;
            // View-holder pattern: inflate and look up the children only when there is no recycled
            // row, otherwise reuse the holder kept in the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "any_lv_customer_service_item"), parent, false);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(ResourceUtils.getId(mContext, "any_float_btn_cs_item_name"));
                holder.number = (TextView) convertView.findViewById(ResourceUtils.getId(mContext, "any_float_btn_cs_item_number"));
                holder.time = (TextView) convertView.findViewById(ResourceUtils.getId(mContext, "any_float_btn_cs_item_time"));
                holder.icon = (ImageView) convertView.findViewById(ResourceUtils.getId(mContext, "any_float_btn_cs_item_icon"));
                holder.btn = (Button) convertView.findViewById(ResourceUtils.getId(mContext, "any_float_btn_cs_item_btn"));
                holder.rv_root = (RelativeLayout) convertView.findViewById(ResourceUtils.getId(mContext, "any_float_btn_account_item_layout"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Sizes are reapplied on every bind: the row height is 40 dp converted to pixels by
            // UiUtil.dip2px, and setTextSize(float) takes sp values.
            holder.rv_root.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UiUtil.dip2px(getContext(), 40)));
            holder.name.setTextSize(12);
            holder.number.setTextSize(10);
            holder.btn.setTextSize(12);
            holder.time.setTextSize(8);

            holder.name.setText(list.get(position).get("name").toString());
            // The online row shows the online_text preference instead of its number_item value.
            if (list.get(position).get("name").toString().equals("在线客服")) {
                holder.number.setText(PreferenceUtil.getString(mContext, "online_text"));
            } else {
                holder.number.setText(list.get(position).get("number").toString());
            }
            holder.btn.setText(list.get(position).get("btn").toString());
            holder.icon.setImageResource(Integer.valueOf(list.get(position).get("image").toString()));
            // The action button is always hidden; the whole row takes the click instead.
            holder.btn.setVisibility(View.GONE);
            // The time label is chosen by position, not by name: position 0 gets an empty label,
            // position 1 gets contact_time plus a weekday note, and the rest hide it. With four
            // rows, position 1 is QQ; with the online row dropped, position 1 is the hotline.
            switch (position) {
                case 0:
                    holder.time.setVisibility(View.VISIBLE);
                    holder.time.setText("");
                    break;
                case 1:
                    holder.time.setVisibility(View.VISIBLE);
                    holder.time.setText("(" + PreferenceUtil.getString(mContext, "contact_time") + " 周一～周五)");
                    break;
                default:
                    holder.time.setVisibility(View.GONE);

            }

            // A new listener is set on each bind and captures the final position; the action is
            // chosen by comparing the row name with fixed strings, so renaming a name_item entry
            // changes which branch runs.
            holder.rv_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list.get(position).get("name").toString().equals("在线客服")) {
                        // The URL becomes number_item[0] + "/?" + the online params from SdkInfo;
                        // this branch only runs when the online row exists, and then index 0 holds
                        // the online contact.
                        String url = "/?";
                        url += SdkInfo.getInstance().getOnlineParams();

                        url = number_item[0] + url;
                        LogUtil.e("url====" + url);
                        Intent intent = new Intent(mContext, CustomWebActivity.class);
                        intent.putExtra("h5Url", url);
                        // Uses the enclosing fragment's startActivity.
                        startActivity(intent);
                    } else if (list.get(position).get("name").toString().equals("客服QQ")) {
                        try {
                            // Builds a QQ chat deep link with the row's number as uin; if no app
                            // resolves it, startActivity throws ActivityNotFoundException, which
                            // is caught below and shown as a toast.
                            String url = "mqqwpa://im/chat?chat_type=crm&uin=" + list.get(position).get("number")
                                    + "&version=1&src_type=web&web_src=http:://wpa.b.qq.com";
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "请确认已安装QQ", Toast.LENGTH_LONG).show();
                        }
                    } else if (list.get(position).get("name").toString().equals("客服热线")) {
                        // Dial handlers are checked before launching, so a device without one gets
                        // a toast instead of an exception.
                        if (isIntentAvailable(getContext(), Intent.ACTION_DIAL)) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + list.get(position).get("number")));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        } else {
                            Toast.makeText(getContext(), "请先安装电话！", Toast.LENGTH_LONG).show();
                        }

                    } else if (list.get(position).get("name").toString().equals("邮箱")) {
                        //SDK启动发邮件
                        if (isIntentAvailable(getContext(), Intent.ACTION_SENDTO)) {
                            Intent mIntent = new Intent(Intent.ACTION_SENDTO);
                            // The mailto address is read fresh from preferences, not from the
                            // row's stored number.
                            mIntent.setData(Uri.parse("mailto:" + PreferenceUtil.getString(mContext, "email")));
                            mIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                            mIntent.putExtra(Intent.EXTRA_TEXT, "");
                            startActivity(mIntent);
                        } else {
                            Toast.makeText(getContext(), "请先安装邮箱！", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            public TextView name, number, time;
            public ImageView icon;
            public Button btn;
            public RelativeLayout rv_root;

        }


        public boolean isWeixinAvilible(Context context) {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> pinfo = pm.getInstalledPackages(0);
            if (pinfo == null) {
                return false;
            }
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
            return false;
        }

        /**
         * 通过一个Intent的action属性，判断出当前的手机上是否安装了可以执行这个action的应用的。
         *
         * @param context
         * @param action
         * @return boolean
         */
        public boolean isIntentAvailable(Context context, String action) {
            final PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(action);
            if (Intent.ACTION_SENDTO.equals(action)) {
                // 邮件应用只响应带 mailto 的 SENDTO
                intent.setData(Uri.parse("mailto:"));
            }
            // Returns true when at least one activity resolves the bare action intent.
            List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
            if (resolveInfo.size() > 0) {
                return true;
            }
            return false;
        }


    }


}
