/*
 * Shows one project's detail screen as three switchable tabs: an overview web page, a progress web
 * page, and a native expandable list of question groups with contacts. Both web views load server
 * pages built from the intent's project id, the current user id and AppConfig.token. Both expose
 * this fragment to page scripts as "jstojava", so clicks in a page come back as calls that open
 * node, history or item screens, dial numbers or open the comment bar. Separate ApiRequest
 * subclasses fetch the question list, check, add and remove the favourite mark, and post comments,
 * and their callbacks update the fields and views held here. A comment needs two steps in order:
 * toComment from a page records commentItemId and shows the input bar, then the send button posts
 * the text for that item.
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
import com.draroren.pm.ui.widget.adapter.ProjectProgressAdapter;
import com.draroren.pm.ui.widget.adapter.QuestionGroupAdapter;
import com.draroren.pm.ui.widget.adapter.ExpandableListAdapterWrapper;
import com.draroren.pm.utils.Logger;
import com.draroren.pm.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's fragment-constructor check is suppressed because of the constructor that takes an
 * Activity and assigns the inherited activity field used throughout.
 */
@SuppressLint("ValidFragment")
public class ProjectNewDetailFragment extends BaseFragment implements ProjectProgressAdapter.RefreshMarkListener , QuestionGroupAdapter.ChildActionListener{
    private ProjectProgressAdapter markAdapter;
    private String projectId;
    private WebView webView;
    /**
     * Progress page address, assigned in onActivityCreated; disFriend and the progress reload
     * button read it.
     */
    private String webUrl;
    private WebView surveyWebView;
    /**
     * Overview page address, assigned in onActivityCreated just before disFriendSurvey reads it;
     * the overview reload button also uses it.
     */
    private String surveyUrl;
    /**
     * Favourite state as reported by check_collection. "0" is treated as already collected: the
     * star shows ok_collection and a tap removes. Any other value, including null before the first
     * reply, is treated as not collected.
     */
    private String collectionState;
    private FloatingGroupExpandableListView groupListView;
    private QuestionGroupAdapter groupAdapter;      //列表adapter
    private LinearLayout listNoDataLayout;          //暂无数据Layout
    private TextView sendButton;                    //评论发送
    /**
     * Shared by every WebViewClient that disFriendSurvey installs, so the overview wait dialog
     * appears only on the first page start in this fragment's life.
     */
    private boolean isSurveyPageShown;
    /**
     * Same one-shot flag for the progress page's wait dialog, so reloads from onResume or after a
     * comment show no dialog.
     */
    private boolean isWebPageShown;
    private RelativeLayout commentLayout;
    private EditText commentEdit;         //评论输入框
    /**
     * Set by toComment from a page script and sent as project_item_id by submitComment; it stays
     * null until a page has asked for a comment.
     */
    private String commentItemId;          //评论的任务节点
    private LinearLayout webNoDataLayout;
    private TextView webReloadButton;
    private LinearLayout surveyNoDataLayout;
    private TextView surveyReloadButton;

    /**
     * 页头tab组件
     */
    private TextView surveyTab;
    private TextView progressTab;
    private TextView phoneTab;
    private String title;

    private LinearLayout surveyLayout;
    private LinearLayout progressLayout;
    private LinearLayout phoneLayout;
    public ProjectNewDetailFragment() {
    }

    /**
     * Only this constructor assigns activity, which every request, intent, URL and dialog in this
     * class reads.
     */
    public ProjectNewDetailFragment(Activity activity) {
        this.activity=activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.new_project_detail_layout,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Project id and title come from the host activity's intent extras "id" and "title"; an
        // empty title falls back to a fixed heading.
        projectId=activity.getIntent().getStringExtra("id");
        title=activity.getIntent().getStringExtra("title");
        if (StringUtils.isEmpty(title)){
            setTitle("详情");
        }else{
            setTitle(title);
        }
        // initView must find the views before setListener attaches handlers to them, and each URL
        // is assigned just before the loader that reads it.
        initView();
        setLeftBtnVisible();
        setRightImgBtnVisible();
        // The star starts as not collected and only changes when the check_collection reply
        // arrives through getCollection.
        setRightImgBtnBg(R.mipmap.no_collection);
        setListener();
        initList();
        surveyUrl = "http://project-server.example/index.php?s=/Jmobile/Schedules/projectgk/user_id/"+getUser(activity).getUserId()+"/token/"+ AppConfig.token+"/project_id/"+projectId;
        disFriendSurvey();
        webUrl = "http://project-server.example/index.php?s=/Jmobile/Schedules/indexv3/user_id/"+getUser(activity).getUserId()+"/token/"+AppConfig.token+"/project_id/"+projectId;
        disFriend();

        //查询是否已收藏
        getCollection();
    }

    /**
     * Flips collectionState at once and sends the matching request: "0" (collected) becomes "1"
     * with a remove, and anything else becomes "0" with an add. The icon is not changed here; the
     * add or remove success handler calls getCollection, whose reply sets the state and icon from
     * the server. For example, a tap while the state is still null gives "0" and an add.
     */
    @Override
    public void rightImgBtnOnclick() {
        super.rightImgBtnOnclick();
        if("0".equals(collectionState)){
            collectionState ="1";
            removeCollection();
        }else{
            collectionState ="0";
            addCollection();
        }
    }
    /**
     * Created on the thread that builds the fragment, so handleMessage runs on that thread's
     * Looper. ShowCommentInputThread posts here so the comment bar is shown and focused from this
     * thread rather than from the thread that runs JavaScript interface calls.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // what 0 is the only message handled. It reveals the comment bar, clears the hint,
            // forces the soft keyboard open and moves focus into the input so typing goes there.
            if(msg.what== 0){
                commentLayout.setVisibility(View.VISIBLE);
                //强制调用键盘
                commentEdit.setHint("");
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0,InputMethodManager.SHOW_FORCED);
                commentEdit.clearFocus();
                commentEdit.requestFocus();
            }
        }
    };
    /**
     * Finds the views and configures both web views the same way: JavaScript on, file access on,
     * software layer, the shared "jstojava" bridge, a download hand-off and a reload button. It
     * also registers this fragment as markAdapter's refresh listener.
     */
    public void   initView(){
        View view=getView();
        listNoDataLayout=(LinearLayout)view.findViewById(R.id.list_layout_no_data);
        sendButton=(TextView)view.findViewById(R.id.project_detail_comment_layout_send);
        commentEdit=(EditText)view.findViewById(R.id.project_detail_comment_layout_comment_edit);
        commentLayout=(RelativeLayout)view.findViewById(R.id.project_detail_comment_layout);

        groupListView=(FloatingGroupExpandableListView)view.findViewById(R.id.project_detail_layout_phone_layout_list);
        surveyTab=(TextView)view.findViewById(R.id.project_detail_layout_survey);
        phoneLayout=(LinearLayout)view.findViewById(R.id.project_detail_layout_phone_layout);
        progressTab=(TextView)view.findViewById(R.id.project_detail_layout_progress);
        phoneTab=(TextView)view.findViewById(R.id.project_detail_layout_phone);
        surveyLayout=(LinearLayout)view.findViewById(R.id.project_detail_layout_survey_layout);
        progressLayout=(LinearLayout)view.findViewById(R.id.project_detail_layout_progress_layout);

        markAdapter = new ProjectProgressAdapter(activity);
        markAdapter.setRefreshMarkListener(this);

        //项目节点进度
        webView = (WebView)getView().findViewById(R.id.web_view);
        // Scripts must run because the pages call back into the methods here marked
        // @JavascriptInterface.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webNoDataLayout =(LinearLayout)getView().findViewById(R.id.webView_layout_no_data);
        webReloadButton =(TextView)getView().findViewById(R.id.reload);

        Logger.e(tag,"SDK:"+ Build.VERSION.SDK_INT);

        // setLayerType exists only from API 11, so older devices skip this step and keep the
        // default rendering; newer ones render the page in software.
        if (Build.VERSION.SDK_INT>10){
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());
        }

        // Page scripts reach this fragment as window.jstojava, and only methods annotated
        // @JavascriptInterface are callable through it.
        webView.addJavascriptInterface(this, "jstojava");
        disFriend();
        // This chrome client only logs load progress; disFriend replaces it with one that does the
        // same when the device is online.
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Logger.d(tag, "" + newProgress);
            }
        });

        // The WebView does not save attachments itself; the URL is handed to whatever app handles
        // ACTION_VIEW for it.
        webView.setDownloadListener(new DownloadListener() {           //下载附件
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
            {
                Uri uri = Uri.parse(url);
                Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(downloadIntent);
            }
        });

        // Retries webUrl directly, without the connectivity check that disFriend makes.
        webReloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl(webUrl);
            }
        });


        //gk

        surveyWebView = (WebView)getView().findViewById(R.id.survey_web_view);
        surveyWebView.getSettings().setJavaScriptEnabled(true);
        surveyWebView.getSettings().setAllowFileAccess(true);
        surveyNoDataLayout =(LinearLayout)getView().findViewById(R.id.survey_webView_layout_no_data);
        surveyReloadButton =(TextView)getView().findViewById(R.id.survey_reload);

        Logger.e(tag,"SDK:"+Build.VERSION.SDK_INT);

        if (Build.VERSION.SDK_INT>10){
            surveyWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());
        }

        // The overview page gets the same bridge object, so its scripts can call the same methods
        // as the progress page.
        surveyWebView.addJavascriptInterface(this, "jstojava");
        disFriendSurvey();
        surveyWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Logger.d(tag, "" + newProgress);
            }
        });

        surveyWebView.setDownloadListener(new DownloadListener() {           //下载附件
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
            {
                Uri uri = Uri.parse(url);
                Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(downloadIntent);
            }
        });

        // Same direct retry for the overview page, using surveyUrl.
        surveyReloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                surveyWebView.loadUrl(surveyUrl);
            }
        });

    }

    /**
     * All five views route to onClick below: the tabs switch panes, the send button submits, and a
     * tap on the comment bar closes it.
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
        int id =v.getId();
        // Each tab branch colours its own label tab_text_checked and the other two black, and it
        // shows only its own pane, so exactly one pane is visible after any tab click.
        if(id==R.id.project_detail_layout_survey){
            surveyTab.setTextColor(getResources().getColor(R.color.tab_text_checked));
            progressTab.setTextColor(getResources().getColor(R.color.black));
            phoneTab.setTextColor(getResources().getColor(R.color.black));

            surveyLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);

        }else if(id==R.id.project_detail_layout_progress){
            surveyTab.setTextColor(getResources().getColor(R.color.black));
            progressTab.setTextColor(getResources().getColor(R.color.tab_text_checked));
            phoneTab.setTextColor(getResources().getColor(R.color.black));

            surveyLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.GONE);

        }else if(id==R.id.project_detail_layout_phone){
            surveyTab.setTextColor(getResources().getColor(R.color.black));
            progressTab.setTextColor(getResources().getColor(R.color.black));
            phoneTab.setTextColor(getResources().getColor(R.color.tab_text_checked));

            surveyLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);

        }else if(id==R.id.project_detail_comment_layout_send){
            // Whitespace-only input counts as empty: "  " trims to "" and produces a prompt toast
            // instead of a request.
            if(StringUtils.isEmpty(commentEdit.getText().toString().trim())){
                showToast("请输入评论内容",activity);
            }else{
                submitComment();
            }
        }else if(id==R.id.project_detail_comment_layout){
            hideKeyboard(activity);
            if (commentLayout.getVisibility()==View.VISIBLE){
                commentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing, so refresh requests from markAdapter have no effect on this screen.
     */
    @Override
    public void refreshMarkList() {
    }


    /**
     * 网络状况
     * @param context
     * @return true 表示网络可用
     */
    @Override
    public boolean isNetworkConnected(Context context)
    {
        // Gives true only when a context is given and an active network exists and reports itself
        // available; a null context or no active network gives false.
        if(context != null){
            ConnectivityManager mConnectivityManager =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null)
            {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Decides whether a link stays inside the web view. Bundled asset pages always stay; any other
     * link must share the page URL's host, compared without regard to case. For example, a link to
     * host "Example.org" from a page on "example.org" stays. A tel: link has no host, so it goes
     * to openOutside, and a null link returns false.
     */
    private boolean isProjectPage(String url, String pageUrl) {
        if (url == null) {
            return false;
        }
        // Lets links from the bundled reload page load in place, since that page has no server
        // host to compare.
        if (url.startsWith("file:///android_asset/")) {
            return true;
        }
        if (pageUrl == null) {
            return false;
        }
        String host = Uri.parse(pageUrl).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * Hands a URL to another app; when no app can handle it, the exception is logged and the link
     * is dropped.
     */
    private void openOutside(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the progress page. Offline, it shows the bundled reload page and leaves the current
     * clients in place. Online, it loads webUrl and installs a fresh WebViewClient and
     * WebChromeClient. It runs from initView, onActivityCreated, onResume and after a posted
     * comment, so the page is fetched again each time.
     */
    public void disFriend(){

        Logger.i("url---- "  +webUrl);


        if(isNetworkConnected(activity) == false)
        {
            Logger.i( "网络不可以");
            webView.loadUrl("file:///android_asset/reload.html");
        }else{
            webView.loadUrl(webUrl);
            webView.setWebViewClient(new WebViewClient() {
                // Each installed client owns its own wait dialog; it is shown only while
                // isWebPageShown is false and is dismissed in onPageFinished.
                private WaitDialog waitDialog = new WaitDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // 跳转网页
                    if (isProjectPage(url, webUrl)) {
                        view.loadUrl(url);
                    } else {
                        openOutside(url);
                    }
                    // Returning true tells the WebView the link was dealt with here, either by
                    // loading it in place or by passing it out.
                    return true;

                }

                @Override
                public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // Any load error swaps in the bundled reload page, and isProjectPage keeps
                    // navigation from that page inside the view.
                    view.loadUrl("file:///android_asset/reload.html");
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // The flag is set before show, so later page starts, redirects included, never
                    // open a second dialog.
                    if (isWebPageShown==false){

                        isWebPageShown=true;
                        waitDialog.show();
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if(activity != null)
                    {
                        // Dismisses only a dialog that is showing, so finishes on later pages, for
                        // which no dialog was shown, skip the call.
                        if(waitDialog.isShowing() == true){
                            waitDialog.dismiss();
                        }
                    }
                }

                // Defers to the default WebViewClient handling, which cancels the load on a
                // certificate error.
                @Override
                public void onReceivedSslError(WebView view,
                                               SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                }
            });

            webView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    Logger.d(tag, "" + newProgress);
                }
            });

        }

    }

    /**
     * Lets page scripts show a native toast with their own text.
     */
    @JavascriptInterface
    public void showToastToWeb(String msg){
        showToast(msg,activity);
    }

    /**
     * Opens a node screen chosen in this order: type "4" opens the good-news detail whatever num
     * is; otherwise a num above zero opens the exception detail; otherwise type "6" opens the
     * unwanted detail; anything else opens the plain node detail. For example, type "6" with num
     * "2" goes to the exception detail. Each screen gets the project_id, project_item_id and title
     * extras.
     */
    @JavascriptInterface
    public void toNodeDetailActivity(String item_id,String type,String num ,String item_title){
        Logger.i("url-----------"+webUrl);
        Logger.i("toNodeDetailActivity"+item_id+"-------------"+type+"------------"+num);
        // num is parsed with Integer.valueOf only when type is not "4", so in every other case it
        // must be a decimal integer string.
        if("4".equals(type)){
            //利好消息 高级详情
            Intent intent = new Intent(activity,ProjectNodeGoodNewsDetailActivity.class);
            intent.putExtra("project_id",projectId);
            intent.putExtra("project_item_id", item_id);
            intent.putExtra("title",item_title);
            startActivity(intent);
        }else if(Integer.valueOf(num)>0){
            //有异常跳转异常详情
            Intent intent = new Intent(activity,ProjectNodeExceptionDetailActivity.class);
            intent.putExtra("project_id",projectId);
            intent.putExtra("project_item_id", item_id);
            intent.putExtra("title",item_title);
            startActivity(intent);
        }else if("6".equals(type)){
            Intent intent = new Intent(activity,ProjectNodeUnwantedDetailActivity.class);
            intent.putExtra("project_id",projectId);
            intent.putExtra("project_item_id", item_id);
            intent.putExtra("title",item_title);
            startActivity(intent);
        } else {
            //跳转普通详情
            Intent intent = new Intent(activity,ProjectNodeDetailActivity.class);
            intent.putExtra("project_id",projectId);
            intent.putExtra("project_item_id",item_id);
            intent.putExtra("title",item_title);
            startActivity(intent);

        }
    }

    /**
     * An empty number shows a toast. Otherwise dialling goes through the host activity, which must
     * be a BaseActivity for the cast to succeed.
     */
    @JavascriptInterface
    public void toCall(String num){
        if(!StringUtils.isEmpty(num)){
            ((BaseActivity)activity).call(num);
        }else{
            Toast.makeText(activity, "亲！没有号码", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Calls from page script arrive on a thread other than the UI thread, so this method only
     * records the item and starts a thread that posts to messageHandler; the views change there.
     */
    @JavascriptInterface
    public void toComment(String item_id,String item_title){
        Logger.i("toComment"+"-----------"+item_id+"----"+item_title);
        commentItemId=item_id;
        ShowCommentInputThread showCommentThread = new ShowCommentInputThread();
        showCommentThread.start();

    }

    /**
     * Sends this project's id as the "id" extra, and builds a URL whose project_id segment is the
     * id passed in by the page.
     */
    @JavascriptInterface
    public void to_project_item(String projectItemID){
        Intent intent = new Intent(activity, ProjectItemNewDetailActivity.class);
        intent.putExtra("id", projectId);
        intent.putExtra("title","项目节点");
        intent.putExtra("url","http://project-server.example/index.php?s=/Jmobile/Schedules/indexv2/user_id/"+getUser(activity).getUserId()+"/token/"+AppConfig.token+"/project_id/"+projectItemID);
        startActivity(intent);


    }

    /**
     * 跳转历史阶段要点进展界面
     */
    @JavascriptInterface
    public void toProjectHistory(String item_id){
        // Opens the stage history screen for the given item within this project.
        Intent intent = new Intent(activity,ProjectStageHistoryActivity.class);
        intent.putExtra("project_id",projectId);
        intent.putExtra("project_item_id", item_id);
        startActivity(intent);

    }


    /**
     * Reloads the progress page on every resume, so it is fetched again after returning from any
     * screen it opened; the overview page is not reloaded here.
     */
    @Override
    public void onResume() {
        super.onResume();
        disFriend();
    }


    /**
     * Posts user_id and project_id to the question endpoint; ProjectQuestionRequest parses the
     * reply and passes the groups to display.
     */
    public void initList(){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", getUser(activity).getUserId());
        map.put("project_id", projectId);
        ProjectQuestionRequest request = new ProjectQuestionRequest(activity, getResources().getString(R.string.please_wait_a_latter), true, false);
        request.getJsonObjectRequest("http://project-server.example/index.php?s=/Jmobile/Projectitem/question", map);
    }
    /**
     * Listener callback that dials the given number through the inherited call helper.
     */
    @Override
    public void callTel(String phoneNumber) {
        call(phoneNumber,activity);
    }

    /**
     * Listener callback for a row: opens the task edit screen for that item within this project,
     * with the row's name as title.
     */
    @Override
    public void onItemClick(String itemId, String itemName) {
        Intent intent = new Intent(activity, MineTaskEditDetailActivity.class);
        intent.putExtra("project_id",projectId);
        intent.putExtra("project_item_id", itemId);
        intent.putExtra("title",itemName);
        startActivity(intent);
    }
    //收藏类--------------------------------------------------------------------------------------------------------------------
    public void getCollection(){
        // Asks the server whether this user has collected the project; CheckCollectionRequest
        // stores the reply in collectionState and redraws the star. It also runs after each
        // successful add or remove to sync with the server again.
        Map<String, Object> map = new HashMap<String, Object> ();
        map.put("user_id", getUser(activity).getUserId());
        map.put("project_id", projectId);
        CheckCollectionRequest collectionRequest = new CheckCollectionRequest(activity,getResources().getString(R.string.please_wait_a_latter),true,false);
        collectionRequest.getJsonObjectRequest("http://project-server.example/index.php?s=/Jmobile/Collection/check_collection",map);
    }
    //更新收藏星星状态
    private void updateCollectionIcon(){
        // "0" shows the filled star (ok_collection); any other value, null included, shows the
        // empty one.
        if("0".equals(collectionState)){
            setRightImgBtnBg(R.mipmap.ok_collection);
        }else{
            setRightImgBtnBg(R.mipmap.no_collection);
        }
    }

    //更新组列表数据
    public void display(List<Approver> listGroups){
        // Builds a new adapter and wrapper on each call, replacing whatever list was shown; the
        // adapter reports row actions back to this fragment.
        groupAdapter = new QuestionGroupAdapter(activity,listGroups);
        groupAdapter.setInterface(this);
        ExpandableListAdapterWrapper wrapper = new ExpandableListAdapterWrapper(groupAdapter);
        groupListView.setAdapter(wrapper);

        // While a group header floats pinned during scrolling, its background and text are drawn
        // in grey.
        groupListView.setOnScrollFloatingGroupListener(new FloatingGroupExpandableListView.OnScrollFloatingGroupListener() {
            @Override
            public void onScrollFloatingGroupListener(View floatingGroupView, int groupPosition) {
                floatingGroupView.findViewById(R.id.activity_list_group_item_background).setBackgroundColor(Color.parseColor("#dcdcdc"));
                ((TextView)floatingGroupView.findViewById(R.id.activity_list_group_item_text)).setTextColor(Color.parseColor("#808080"));
            }
        });

        // A null or empty list hides the list and shows the no-data layout; otherwise the reverse.
        if (listGroups == null || listGroups.size() < 1 ) {
            groupListView.setVisibility(View.GONE);
            listNoDataLayout.setVisibility(View.VISIBLE);
        } else {
            groupListView.setVisibility(View.VISIBLE);
            listNoDataLayout.setVisibility(View.GONE);
        }
    }

    private void submitComment(){
        Map<String, Object> map = new HashMap<String, Object> ();
        map.put("user_id", getUser(activity).getUserId());
        map.put("project_id", projectId);
        // commentItemId comes from the last toComment call; onClick has already rejected empty
        // text, and the content is sent trimmed.
        map.put("project_item_id", commentItemId);
        map.put("content", commentEdit.getText().toString().trim());
        SubmitCommentRequest commentRequest=new SubmitCommentRequest(activity,getResources().getString(R.string.please_wait_a_latter), true, false);
        commentRequest.getJsonObjectRequest("http://project-server.example/index.php?s=/Jmobile/ItemInfo/commentItem",map);
    }


    /**
     * Same flow as disFriend but for the overview page, using surveyUrl, isSurveyPageShown and its
     * own clients. Unlike disFriend, it runs only from initView and onActivityCreated.
     */
    public void disFriendSurvey(){

        Logger.i("surveyUrl---- "  + surveyUrl);


        if(isNetworkConnected(activity) == false)
        {
            Logger.i( "网络不可以");
            surveyWebView.loadUrl("file:///android_asset/reload.html");
        }else{
            surveyWebView.loadUrl(surveyUrl);
            surveyWebView.setWebViewClient(new WebViewClient() {
                private WaitDialog waitDialog = new WaitDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // 跳转网页
                    if (isProjectPage(url, surveyUrl)) {
                        view.loadUrl(url);
                    } else {
                        openOutside(url);
                    }
                    return true;

                }

                @Override
                public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    view.loadUrl("file:///android_asset/reload.html");
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // One-shot flag: only the first overview page start in this fragment's life
                    // shows the dialog.
                    if (isSurveyPageShown==false){

                        isSurveyPageShown=true;
                        waitDialog.show();
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if(activity != null)
                    {
                        if(waitDialog.isShowing() == true){
                            waitDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onReceivedSslError(WebView view,
                                               SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                }
            });

            surveyWebView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    Logger.d(tag, "" + newProgress);
                }
            });

        }

    }

    /**
     * Asks the server to add the project to the user's collection; on success, getCollection
     * re-reads the state.
     */
    private void addCollection(){
        Map<String, Object> map = new HashMap<String, Object> ();
        map.put("user_id", getUser(activity).getUserId());
        map.put("project_id", projectId);
        AddCollectionRequest addRequest = new AddCollectionRequest(activity,getResources().getString(R.string.please_wait_a_latter),true,false);
        addRequest.getJsonObjectRequest("http://project-server.example/index.php?s=/Jmobile/Collection/add",map);
    }

    /**
     * Asks the server to remove the project from the user's collection; on success, getCollection
     * re-reads the state.
     */
    private void removeCollection(){
        Map<String, Object> map = new HashMap<String, Object> ();
        map.put("user_id", getUser(activity).getUserId());
        map.put("project_id", projectId);
        RemoveCollectionRequest removeRequest = new RemoveCollectionRequest(activity,getResources().getString(R.string.please_wait_a_latter),true,false);
        removeRequest.getJsonObjectRequest("http://project-server.example/index.php?s=/Jmobile/Collection/del",map);
    }

    /**
     * Reads data.check_collection. A missing key logs the error, records lastError and returns the
     * empty default, which is not "0" and so would show the empty star if delivered. onSuccess
     * ignores only null, so any other string it receives becomes collectionState.
     */
    private class CheckCollectionRequest extends ApiRequest<String>{
        public CheckCollectionRequest(Activity activity, String WaitText, boolean isWait, boolean isCancelable) {
            super(activity, WaitText, isWait, isCancelable);
        }

        @Override
        public String parJson(JSONObject data) {
            String isCancel="";
            try {
                JSONObject jsonObject = data.getJSONObject("data");
                isCancel=jsonObject.getString("check_collection");
            } catch (JSONException e) {
                e.printStackTrace();
                lastError= new VolleyError("JSON解析错误");
            }
            return isCancel;
        }
        @Override
        public void onSuccess(String isCollection) {
            if(isCollection!=null){
                collectionState=isCollection;
                updateCollectionIcon();
            }
        }
        @Override
        public void onFailed(VolleyError error) {
            showToast(error.getMessage(), activity);
        }
    }
    /**
     * Parses the top-level info field. Success re-checks the collection state, and a failure shows
     * the error message in a toast.
     */
    private class AddCollectionRequest extends ApiRequest<String>{
        public AddCollectionRequest(Activity activity, String WaitText, boolean isWait, boolean isCancelable) {
            super(activity, WaitText, isWait, isCancelable);
        }
        @Override
        public String parJson(JSONObject data) {
            String info=null;
            try {
                info= data.getString("info");
            } catch (JSONException e) {
                e.printStackTrace();
                lastError= new VolleyError("JSON解析错误");
            }
            return info;
        }
        @Override
        public void onSuccess(String info) {
            // onSuccess checks lastError itself, so a reply that failed to parse does not trigger
            // the re-check.
            if(lastError==null&&info!=null){
                getCollection();
            }
        }
        @Override
        public void onFailed(VolleyError error) {
            showToast(error.getMessage(), activity);
        }
    }
    /**
     * Same handling as AddCollectionRequest, for the removal reply.
     */
    private class RemoveCollectionRequest extends ApiRequest<String>{
        public RemoveCollectionRequest(Activity activity, String WaitText, boolean isWait, boolean isCancelable) {
            super(activity, WaitText, isWait, isCancelable);
        }
        @Override
        public String parJson(JSONObject data) {
            String info=null;
            try {
                info= data.getString("info");
            } catch (JSONException e) {
                e.printStackTrace();
                lastError= new VolleyError("JSON解析错误");
            }
            return info;
        }
        @Override
        public void onSuccess(String info) {
            if(lastError==null&&info!=null){
                getCollection();
            }
        }
        @Override
        public void onFailed(VolleyError error) {
            showToast(error.getMessage(), activity);
        }
    }
    /**
     * Turns data into a two-level list. Each element of data becomes a group Approver with its id
     * and title. Each entry of that element's child array becomes an Approver with id, title,
     * name, tel, question_level and question_content, and these are stored on the group through
     * setGroupUsers.
     */
    private class ProjectQuestionRequest extends ApiRequest<List<Approver>>{
        public ProjectQuestionRequest(Activity activity, String WaitText, boolean isWait, boolean isCancelable) {
            super(activity, WaitText, isWait, isCancelable);
        }

        @Override
        public List<Approver> parJson(JSONObject data) {
            // A missing key throws out of both loops, so the result keeps only the groups finished
            // before the bad entry. For example, with three groups and a bad child in the second,
            // one group is returned and lastError is set.
            List<Approver> listQuestionGroup = new ArrayList<Approver>();
            try {
                JSONArray jsonArray =  data.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    List<Approver> listQuestionQuestions = new ArrayList<Approver>();
                    Approver groupQuestion = new Approver();
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);

                    groupQuestion.setGroupId(jsonObject2.getString("id"));
                    groupQuestion.setGroupName(jsonObject2.getString("title"));

                    JSONArray jsonArray2=jsonObject2.getJSONArray("child");
                    for (int j=0;j<jsonArray2.length();j++) {
                        JSONObject jsonObject3 = jsonArray2.getJSONObject(j);
                        Approver question = new Approver();
                        // The child's id is stored with setGroupId, the same setter used for the
                        // group.
                        question.setGroupId(jsonObject3.getString("id"));
                        question.setTitle(jsonObject3.getString("title"));
                        question.setUserName(jsonObject3.getString("name"));
                        question.setTel(jsonObject3.getString("tel"));
                        question.setQuestionLevel(jsonObject3.getString("question_level"));
                        question.setQuestionContent(jsonObject3.getString("question_content"));
                        listQuestionQuestions.add(question);
                    }
                    groupQuestion.setGroupUsers(listQuestionQuestions);
                    listQuestionGroup.add(groupQuestion);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                lastError= new VolleyError("JSON解析错误");
            }

            return listQuestionGroup;
        }

        @Override
        public void onSuccess(List<Approver> listGroup) {
            // An empty list is still passed on, and display then shows the no-data layout.
            if(listGroup!=null){
                display(listGroup);
            }
        }

        @Override
        public void onFailed(VolleyError error) {
            // A failed request shows the no-data layout, just as an empty reply does.
            groupListView.setVisibility(View.GONE);
            listNoDataLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Parses the top-level info field of the comment reply.
     */
    private class SubmitCommentRequest extends ApiRequest<String>{
        public SubmitCommentRequest(Activity activity, String WaitText, boolean isWait, boolean isCancelable) {
            super(activity, WaitText, isWait, isCancelable);
        }
        @Override
        public String parJson(JSONObject data) {
            String info=null;
            try {
                info= data.getString("info");
            } catch (JSONException e) {
                e.printStackTrace();
                lastError= new VolleyError("JSON解析错误");
            }
            return info;
        }
        @Override
        public void onSuccess(String info) {
            // On a confirmed post, it clears and hides the input, then reloads the progress page
            // through disFriend so the new comment can appear.
            if(lastError==null&&info!=null){
                commentEdit.setText("");
                hideKeyboard(activity);
                if (commentLayout.getVisibility()==View.VISIBLE){
                    commentLayout.setVisibility(View.GONE);
                }
                disFriend();
            }
        }
        @Override
        public void onFailed(VolleyError error) {
            showToast(error.getMessage(), activity);
        }
    }
    //开线程--------------------------------------------------------------------------------------------------------------------
    private class ShowCommentInputThread extends Thread {

        /**
         * Moves the show-comment signal off the calling thread: it sends what 0 to messageHandler,
         * which handles it on the handler's own thread.
         */
        @Override
        public void run() {
            Message message = new Message();
            message.what = 0;
            messageHandler.sendMessage(message);
        }
    }
}
