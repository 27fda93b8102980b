/*
 * Shows one project's details in three tabs: a progress page and an overview page, each in its own
 * WebView loaded from a server URL that carries the user id, token and project id, and a grouped
 * contact list fetched as JSON. Pages call back into the fragment through the "jstojava"
 * JavaScript bridge to open node-detail screens, place calls, show toasts or open a comment bar.
 * Bridge calls that touch views are handed to a main-thread Handler. A comment is posted with the
 * item id the page last passed to toComment, and on success the progress page is reloaded.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.draroren.pm.AppConfig;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.Approver;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.FloatingGroupExpandableListView;
import com.draroren.pm.ui.widget.WaitDialog;
import com.draroren.pm.ui.widget.adapter.ExpandableListAdapterWrapper;
import com.draroren.pm.ui.widget.adapter.GroupUserAdapter;
import com.draroren.pm.ui.widget.adapter.ProjectProgressAdapter;
import com.draroren.pm.utils.Logger;
import com.draroren.pm.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ProjectDetailFragment extends BaseFragment implements GroupUserAdapter.CallTelListener, ProjectProgressAdapter.RefreshMarkListener {
    /**
     * Tab panes and tab labels; onClick shows one pane at a time and colours its label as checked.
     */
    private LinearLayout       phoneLayout;
    private LinearLayout       surveyLayout;
    private WebView            webView;
    private LinearLayout       progressLayout;
    private TextView           surveyTab;
    private TextView           progressTab;
    private TextView           phoneTab;
    private FloatingGroupExpandableListView contactList;//通讯录
    private ProjectProgressAdapter refreshMarkAdapter;//进度适配器
    private GroupUserAdapter contactAdapter;//通讯录适配器
    private String projectId;
    private String title;
    private LinearLayout webNoDataLayout;
    private TextView reloadButton;
    private LinearLayout noDataLayout;
    private RelativeLayout commentLayout;
    private TextView sendButton;
    private EditText commentEdit;
    private String projectUrl;//项目的url
    private String surveyUrl;//概况的url
    /**
     * Item id from the latest toComment call from the page; sendComment posts it, and it stays
     * null until a page calls toComment.
     */
    private String commentItemId;
    /**
     * Set on the first project page start so the wait dialog appears only once; it stays true
     * across later loads and across the new WebViewClient each disFriend call installs.
     */
    private boolean projectPageLoaded;
    
    
    public ProjectDetailFragment() {
        super();
    }
    
    /**
     * Stores the host activity, which the rest of the fragment uses for intents, dialogs, system
     * services and the user lookup.
     */
    public ProjectDetailFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.project_detail_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The launching intent supplies the project id under "id" and an optional title; an empty
        // title falls back to the default "详情".
        projectId = activity.getIntent().getStringExtra("id");
        title = activity.getIntent().getStringExtra("title");
        if(StringUtils.isEmpty(title)){
            setTitle("详情");
        }else{
            setTitle(title);
        }
        
        initView();
        setLeftBtnVisible();
        setListener();
        initList();
        // The progress URL embeds the current user id, the global token and the project id as path
        // segments; disFriend then loads it or the offline asset page.
        projectUrl = "http://app.example/index.php?s=/Jmobile/Schedules/index/user_id/" + getUser(activity).getUserId() + "/token/"
                + AppConfig.token + "/project_id/" + projectId;
        disFriend();

        // Built the same way as projectUrl but on the projectgk path, and loaded into the survey
        // WebView by disFriendSurvey.
        surveyUrl = "http://app.example/index.php?s=/Jmobile/Schedules/projectgk/user_id/" + getUser(activity).getUserId() + "/token/"
                + AppConfig.token + "/project_id/" + projectId;
        disFriendSurvey();

    }
    
    public void initView() {
        View view = getView();
        noDataLayout = (LinearLayout) view.findViewById(R.id.list_layout_no_data);
        sendButton = (TextView) view.findViewById(R.id.project_detail_comment_layout_send);
        commentEdit = (EditText) view.findViewById(R.id.project_detail_comment_layout_comment_edit);
        commentLayout = (RelativeLayout) view.findViewById(R.id.project_detail_comment_layout);//评论
        contactList = (FloatingGroupExpandableListView) view.findViewById(R.id.project_detail_layout_phone_layout_list);
        surveyTab = (TextView) view.findViewById(R.id.project_detail_layout_survey);//概况
        phoneLayout = (LinearLayout) view.findViewById(R.id.project_detail_layout_phone_layout);//通讯录布局
        progressTab = (TextView) view.findViewById(R.id.project_detail_layout_progress);//项目
        phoneTab = (TextView) view.findViewById(R.id.project_detail_layout_phone);//通讯录
        surveyLayout = (LinearLayout) view.findViewById(R.id.project_detail_layout_survey_layout);//概况布局
        progressLayout = (LinearLayout) view.findViewById(R.id.project_detail_layout_progress_layout);//项目布局
        // The adapter reports back through refreshMarkList, which this fragment implements.
        refreshMarkAdapter = new ProjectProgressAdapter(activity);
        refreshMarkAdapter.setRefreshMarkListener(this);
        
        webView = (WebView) getView().findViewById(R.id.web_view);
        WebSettings setting = webView.getSettings();
        // JavaScript must be on, since the pages drive the fragment through the bridge registered
        // below.
        setting.setJavaScriptEnabled(true);
        setting.setAllowFileAccess(true);
        webNoDataLayout = (LinearLayout) getView().findViewById(R.id.webView_layout_no_data);
        reloadButton = (TextView) getView().findViewById(R.id.reload);
        Logger.e(tag, "SDK:" + Build.VERSION.SDK_INT);
        // setLayerType only exists from API 11, so older devices skip it; newer ones render this
        // WebView in software.
        if (Build.VERSION.SDK_INT > 10) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());
        }
        // Exposes the @JavascriptInterface methods of this fragment to page scripts as the global
        // object "jstojava"; the survey WebView registers the same object.
        webView.addJavascriptInterface(this, "jstojava");
        
        disFriend();
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Logger.d(tag, newProgress + "");
            }
        });
        // Downloads are not handled in the app: the URL goes out as an ACTION_VIEW intent for
        // another app to open.
        webView.setDownloadListener(new DownloadListener() {
            
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        
        // Shown with the no-data layout; a tap retries the progress URL directly, without the
        // connectivity check that disFriend makes.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                webView.loadUrl(projectUrl);
            }
        });
        
        // The survey WebView gets the same settings, bridge, layer type and download handling as
        // the progress WebView, but loads surveyUrl.
        surveyWebView = (WebView) getView().findViewById(R.id.survey_web_view);
        WebSettings surveyWebViewSetting = surveyWebView.getSettings();
        surveyWebViewSetting.setJavaScriptEnabled(true);
        surveyWebViewSetting.setAllowFileAccess(true);
        surveyNoDataLayout = (LinearLayout) getView().findViewById(R.id.survey_webView_layout_no_data);
        surveyReloadButton = (TextView) getView().findViewById(R.id.survey_reload);
        Logger.e(tag, "SDK:" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT > 10) {
            surveyWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());
        }
        surveyWebView.addJavascriptInterface(this, "jstojava");
        disFriendSurvey();
        surveyWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Logger.d(tag, newProgress + "");
            }
        });
        surveyWebView.setDownloadListener(new DownloadListener() {
            
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        
        // Retries the overview URL directly.
        surveyReloadButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                surveyWebView.loadUrl(surveyUrl);
            }
        });
        
    }
    
    /**
     * All five views route to onClick below, which switches on the view id.
     */
    public void setListener(){
        surveyTab.setOnClickListener(this);
        progressTab.setOnClickListener(this);
        phoneTab.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        // For each tab case, the tapped label gets the checked colour and its pane becomes
        // VISIBLE, while the other two labels turn black and their panes are GONE.
        case R.id.project_detail_layout_survey:
            surveyTab.setTextColor(getResources().getColor(R.color.tab_text_checked));
            progressTab.setTextColor(getResources().getColor(R.color.black));
            phoneTab.setTextColor(getResources().getColor(R.color.black));
            surveyLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
            break;
        case R.id.project_detail_layout_progress:
            surveyTab.setTextColor(getResources().getColor(R.color.black));
            progressTab.setTextColor(getResources().getColor(R.color.tab_text_checked));
            phoneTab.setTextColor(getResources().getColor(R.color.black));
            surveyLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.GONE);
            break;
        case R.id.project_detail_layout_phone:
            surveyTab.setTextColor(getResources().getColor(R.color.black));
            progressTab.setTextColor(getResources().getColor(R.color.black));
            phoneTab.setTextColor(getResources().getColor(R.color.tab_text_checked));
            surveyLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
            break;
        case R.id.project_detail_comment_layout_send:
            // The text is trimmed first, so input made only of spaces counts as empty and shows a
            // toast instead of posting.
            if(StringUtils.isEmpty(commentEdit.getText().toString().trim())){
                showToast("请输入评论内容", activity);
            }else{
                sendComment();
            }
            break;
            
        // Tapping the comment bar itself hides the keyboard and the bar.
        case R.id.project_detail_comment_layout:
            hideKeyboard(activity);
            if(commentLayout.getVisibility() == View.VISIBLE){
                commentLayout.setVisibility(View.GONE);
            }
    

        default:
            break;
        }
    }
    
    @Override
    public void refreshMarkList() {
      
    }
    
    /**
     * 检查网络是否连接
     */
    @Override
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
    
    /**
     * Only posts message 0 to uiHandler; toComment starts it so that the view changes run on the
     * thread that owns uiHandler.
     */
    private class UiUpdateThread extends Thread{
        @Override
        public void run(){
            Message msg = new Message();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    }
    
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment, normally the main thread, where views may be touched.
     */
    private Handler uiHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Opens the comment bar for the item chosen in the page: it shows the bar, clears the
            // hint, toggles the soft keyboard, then clears and requests focus so that the input
            // goes to the edit field.
            case 0:
                commentLayout.setVisibility(View.VISIBLE);
                commentEdit.setHint("");
                InputMethodManager imm =  (InputMethodManager)  activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
                commentEdit.clearFocus();
                commentEdit.requestFocus();
                break;

            default:
                break;
            }
            
        }
        
    };
    
    /**
     * Loads the project page if a network is available; otherwise it loads the bundled reload.html
     * asset. Each online call installs a new WebViewClient, and every new client gets its own wait
     * dialog.
     */
    public void disFriend() {
        boolean flag = isNetworkConnected(activity);
        if (!flag) {
            Logger.i( "网络不可以");
            webView.loadUrl("file:///android_asset/reload.html");
        }else{
            webView.loadUrl(projectUrl);
            webView.setWebViewClient(new WebViewClient(){
                WaitDialog waitDialog = new WaitDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    openUrl(view, url, projectUrl);
                    return true;
                }
                
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // Any load error replaces the page with the bundled reload asset.
                    view.loadUrl("file:///android_asset/reload.html");
                }
                
                
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Only the first page start of the fragment shows the dialog; navigations and
                    // reloads after that give no dialog.
                    if(projectPageLoaded == false){
                        projectPageLoaded = true;
                        waitDialog.show();
                    }
                }
                
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Each finished page dismisses the dialog if it is still showing.
                    if(activity != null){
                        if(waitDialog.isShowing()){
                            waitDialog.dismiss();
                        }
                    }
                }
                
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                }
            });
            webView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    Logger.d(tag, newProgress + "");
                }
            });
        }
    }
    
    private void openUrl(WebView view, String url, String baseUrl) {
        if (url == null) {
            return;
        }
        // A null base or a base without a host gives a null baseHost, so only asset URLs stay
        // inside the WebView.
        String baseHost = baseUrl == null ? null : Uri.parse(baseUrl).getHost();
        Uri uri = Uri.parse(url);
        if (url.startsWith("file:///android_asset/")
                || (baseHost != null && baseHost.equalsIgnoreCase(uri.getHost()))) {
            view.loadUrl(url);
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Logger.e(tag, "No activity for " + url);
        }
    }
    
    /**
     * Called from page scripts to show a short message natively.
     */
    @JavascriptInterface
    public void showToastToWeb(String info) {
        showToast(info, activity);
    }
    
    @JavascriptInterface
    public void toNodeDetailActivity(String item_id, String type, String exceptionCount, String title) {
        Logger.i( "url-----------" + projectUrl);
        Logger.i( "toNodeDetailActivity" + item_id + "-------------" + type + "------------" + exceptionCount);
        if("4".equals(type)){
            Intent intent = new Intent(activity, ProjectNodeGoodNewsDetailActivity.class);
            intent.putExtra("project_id", projectId);
            intent.putExtra("project_item_id", item_id);
            intent.putExtra("title", title);
            startActivity(intent);
            return;
        }
        // exceptionCount must parse as a decimal integer; Integer.valueOf throws
        // NumberFormatException for anything else.
        if (Integer.valueOf(exceptionCount) > 0) {
            Intent intent = new Intent(activity, ProjectNodeExceptionDetailActivity.class);
            intent.putExtra("project_id", projectId);
            intent.putExtra("project_item_id", item_id);
            intent.putExtra("title", title);
            startActivity(intent);
        } else {
            if ("6".equals(type)) {
                Intent intent = new Intent(activity, ProjectNodeUnwantedDetailActivity.class);
                intent.putExtra("project_id", projectId);
                intent.putExtra("project_item_id", item_id);
                intent.putExtra("title", title);
                startActivity(intent);
            } else {
                Intent intent = new Intent(activity, ProjectNodeDetailActivity.class);
                intent.putExtra("project_id", projectId);
                intent.putExtra("project_item_id", item_id);
                intent.putExtra("title", title);
                startActivity(intent);
            }
        }
    }
    
    @JavascriptInterface
    public void toCall(String tel) {
        // An empty number gives a toast instead of a call; a number is dialled through the host
        // BaseActivity.
        if (!StringUtils.isEmpty(tel)) {
            ((BaseActivity) activity).call(tel);
        } else {
            Toast.makeText(activity, "亲！没有号码", Toast.LENGTH_SHORT).show();
        }
    }
    
    @JavascriptInterface
    public void toComment(String item_id, String type) {
        Logger.i( "toComment-----------" + item_id + "----" + type);
        commentItemId = item_id;
        new UiUpdateThread().start();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    /**
     * Requests the contact groups for this user and project; the wait dialog is shown and the
     * response is not cached, according to the constructor flags.
     */
    public void initList() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("user_id", getUser(activity).getUserId());
        data.put("project_id", projectId);
        ContactListRequest request = new ContactListRequest(activity, getResources().getString(R.string.please_wait_a_latter), true, false);
        request.getJsonObjectRequest("http://app.example/index.php?s=/Jmobile/ItemInfo/contactLists", data);
        
    }
    
    
    private class ContactListRequest extends ApiRequest<List<Approver>> {
        
        public ContactListRequest(Activity activity, String waitText, boolean showWaitDialog, boolean shouldCache) {
            super(activity, waitText, showWaitDialog, shouldCache);
        }
        
        @Override
        public List<Approver> parJson(JSONObject jsonData) {
            List<Approver> approvers = new ArrayList<Approver>();
            try {
                JSONArray info = jsonData.getJSONArray("data");
                Approver approver = null;
                List<Approver> users = null;
                Approver user ;
                JSONObject aobject;
                JSONObject uobject;
                JSONArray uarray;
                for(int i = 0; i < info.length(); i++){
                    users = new ArrayList<Approver>();
                    approver = new Approver();
                    aobject = info.getJSONObject(i);
                    approver.setGroupId(i+"");
                    approver.setGroupName(aobject.getString("title"));
                    uarray = aobject.getJSONArray("children");
                    for(int j = 0 ; j < uarray.length(); j++){
                        uobject = uarray.getJSONObject(j);
                        user = new Approver();
                        user.setUserId(j + "");
                        user.setTitle(uobject.getString("title"));
                        user.setUserName(uobject.getString("name"));
                        user.setTel(uobject.getString("tel"));
                        users.add(user);
                    }
                    approver.setGroupUsers(users);
                    approvers.add(approver);
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
                lastError = new VolleyError("JSON解析错误");
            }
            return approvers;
        }
        
        @Override
        public void onSuccess(List<Approver> response) {
            // A non-null list goes to display; display shows the no-data layout when the list is
            // empty.
            if (response != null) {
                display(response);
            }
        }
        
        @Override
        public void onFailed(VolleyError error) {
            contactList.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 拨打电话
     */
    @Override
    public void callTel(String tel) {
        call(tel, activity);
    }
    

    
    /**
     * Wraps the grouped adapter so the list can float group headers, restyles the header view that
     * floats while scrolling, and shows the list only if there is at least one group.
     */
    public void display(List<Approver> response) {
        contactAdapter = new GroupUserAdapter(activity, response);
        contactAdapter.setInterface(this);
        ExpandableListAdapterWrapper adapter = new ExpandableListAdapterWrapper(contactAdapter);
        contactList.setAdapter(adapter);
        contactList.setOnScrollFloatingGroupListener(new FloatingGroupExpandableListView.OnScrollFloatingGroupListener() {
            
            @Override
            public void onScrollFloatingGroupListener(View v, int firstVisibleItem) {
                v.findViewById(R.id.activity_list_group_item_background).setBackgroundColor(Color.parseColor("#dcdcdc"));
                ((TextView) v.findViewById(R.id.activity_list_group_item_text)).setTextColor(Color.parseColor("#808080"));
            }
        });
        
        if(response != null && response.size() >= 1){
            contactList.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }else{
            contactList.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }
    
    
    /**
     * Posts the trimmed comment text together with the user id, the project id and commentItemId
     * from the last toComment call.
     */
    private void sendComment() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("user_id", getUser(activity).getUserId());
        data.put("project_id", projectId);
        data.put("project_item_id", commentItemId);
        data.put("content", commentEdit.getText().toString().trim());
        CommentRequest version = new CommentRequest(activity, getResources().getString(R.string.please_wait_a_latter),true, false);
        version.getJsonObjectRequest("http://app.example/index.php?s=/Jmobile/ItemInfo/commentItem", data);
        
    }
    
    private class CommentRequest extends ApiRequest<String> {

        public CommentRequest(Activity activity, String waitText, boolean showWaitDialog, boolean shouldCache) {
            super(activity, waitText, showWaitDialog, shouldCache);
        }
        
        @Override
        public String parJson(JSONObject jsonData) {
            String result = null;
            try {
                result = jsonData.getString("info");
            } catch (JSONException e) {
                e.printStackTrace();
                lastError = new VolleyError("JSON解析错误");
            }
            return result;
        }
        
        @Override
        public void onSuccess(String response) {
            // On success the field is cleared, the keyboard and comment bar are hidden, and
            // disFriend reloads the progress page with a new WebViewClient; projectPageLoaded is
            // already true, so no wait dialog appears.
            if (lastError == null && response!=null) {
                commentEdit.setText("");
                hideKeyboard(activity);
                if(commentLayout.getVisibility() == View.VISIBLE){
                    commentLayout.setVisibility(View.GONE);
                }
                disFriend();
            }
        }
        
        @Override
        public void onFailed(VolleyError error) {
            // Shows the message of the Volley error as a toast.
            showToast(error.getMessage(), activity);
        }
    }
    

    /**
     * Survey WebView state, mirroring the progress fields: the WebView, its offline layout, its
     * reload button and a first-load flag that limits its wait dialog to the first page start.
     */
    private WebView            surveyWebView;
    private LinearLayout       surveyNoDataLayout;
    private TextView           surveyReloadButton;
    private boolean surveyPageLoaded;
    
    
    /**
     * Same flow as disFriend for the overview page: it loads the offline asset when there is no
     * network, and otherwise loads surveyUrl with a client that keeps same-host links inside the
     * WebView, loads the asset on errors and shows the wait dialog only on the first page start.
     */
    public void disFriendSurvey() {
        boolean flag = isNetworkConnected(activity);
        if (!flag) {
            Logger.i( "网络不可以");
            surveyWebView.loadUrl("file:///android_asset/reload.html");
        }else{
            surveyWebView.loadUrl(surveyUrl);
            surveyWebView.setWebViewClient(new WebViewClient(){
                WaitDialog waitDialog = new WaitDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    openUrl(view, url, surveyUrl);
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    view.loadUrl("file:///android_asset/reload.html");
                }
                
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    
                    if(surveyPageLoaded == false){
                        surveyPageLoaded = true;
                        waitDialog.show();
                    }
                }
                
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if(activity != null){
                        if(waitDialog.isShowing()){
                            waitDialog.dismiss();
                        }
                    }
                }
                
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                }
            });
            surveyWebView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    Logger.d(tag, newProgress + "");
                }
            });
        }
    }
    
    
}
