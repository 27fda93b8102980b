/*
 * Shows one project item as a web page in a WebView and lets that page call back into Java through
 * a JavaScript bridge to open node, history and dialer screens and to add or delete comments. The
 * page address, project id and title come from the host activity's intent. disFriend loads either
 * that address or a bundled reload page, depending on connectivity. It runs when the view is set
 * up, again from onActivityCreated, on every resume, and after a comment is posted or deleted, so
 * the page is rebuilt each time. A bridge call to toComment stores itemId and commentType and
 * posts message 0 to refreshHandler to open the comment bar; the send button later reads those
 * fields in sendComment.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.draroren.pm.R;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.WaitDialog;
import com.draroren.pm.ui.widget.adapter.ProjectProgressAdapter;
import com.draroren.pm.ui.widget.adapter.QuestionGroupAdapter;
import com.draroren.pm.utils.Logger;
import com.draroren.pm.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The extra constructor takes the host Activity and stores it in the inherited activity field,
 * which is used for intents, toasts, dialogs and requests; the lint suppression covers that
 * non-default constructor.
 */
@SuppressLint("ValidFragment")
public class ProjectItemNewDetailFragment extends BaseFragment implements ProjectProgressAdapter.RefreshMarkListener, QuestionGroupAdapter.ChildActionListener {

    private WebView webView;
    /**
     * url is the page address from the intent, and it is the same-site reference that isPageHost
     * compares link hosts against.
     */
    private String url, pageTitle;
    /**
     * itemId and commentType are written by the toComment bridge calls and read by sendComment; an
     * empty commentType means no "type" parameter is sent.
     */
    private String projectId, itemId, commentType = "";
    /**
     * This flag belongs to the fragment, not to each WebViewClient, so the wait dialog appears
     * only for the first page start of this fragment, even though disFriend builds a new client on
     * each call.
     */
    private boolean loadingShown;
    private TextView reloadButton, sendButton;
    private EditText commentEdit;
    private LinearLayout noDataLayout;
    private RelativeLayout commentLayout;
    private ProjectProgressAdapter adapter;
    /**
     * Created with the constructing thread's looper, so the view changes below run there and not
     * on the thread that delivers JavaScript bridge calls. Only what == 0 is handled: it shows the
     * comment bar, clears the hint and toggles the soft keyboard. It then clears focus and
     * requests it again so the field takes focus even if it already had it.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                commentLayout.setVisibility(View.VISIBLE);
                commentEdit.setHint("");
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                commentEdit.clearFocus();
                commentEdit.requestFocus();
            }
        }
    };

    /**
     * No-argument constructor for when the framework recreates the fragment; it assigns no
     * activity itself.
     */
    public ProjectItemNewDetailFragment() {
        super();
    }

    public ProjectItemNewDetailFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates with a null parent, so the layout is not attached to or sized by the container
        // here.
        return inflater.inflate(R.layout.new_item_project_detail_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The extras must be read before initView, because initView already calls disFriend, which
        // loads url.
        projectId = activity.getIntent().getStringExtra("id");
        pageTitle = activity.getIntent().getStringExtra("title");
        url = activity.getIntent().getStringExtra("url");
        setTitle(pageTitle);
        initView();
        setLeftBtnVisible();
        setListener();
        disFriend();
    }

    /**
     * Binds the views, configures the WebView and its bridge, and issues the first page load; the
     * comment views must be bound before setListener runs.
     */
    public void initView() {
        View view = getView();
        noDataLayout = (LinearLayout) view.findViewById(R.id.list_layout_no_data);
        sendButton = (TextView) view.findViewById(R.id.project_detail_comment_layout_send);
        commentEdit = (EditText) view.findViewById(R.id.project_detail_comment_layout_comment_edit);
        commentLayout = (RelativeLayout) view.findViewById(R.id.project_detail_comment_layout);
        adapter = new ProjectProgressAdapter(activity);
        adapter.setRefreshMarkListener(this);
        webView = (WebView) getView().findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the page to reach the "jstojava" bridge methods below.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        reloadButton = (TextView) getView().findViewById(R.id.reload);
        Logger.e(tag, "SDK:" + Build.VERSION.SDK_INT);
        // setLayerType exists from API 11, hence the > 10 check; the WebView is then drawn with a
        // software layer.
        if (Build.VERSION.SDK_INT > 10) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());
        }
        // Exposes this fragment to page scripts as "jstojava"; on API 17 and later only the
        // @JavascriptInterface methods are callable from the page.
        webView.addJavascriptInterface(this, "jstojava");
        // This call loads the page and installs its own clients, and the chrome client set just
        // below then replaces the one disFriend set; both only log progress.
        disFriend();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                Logger.d(tag, "" + progress);
            }
        });
        // Downloads are not handled in the WebView but handed to whatever app handles ACTION_VIEW
        // for that address.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);//系统的浏览器载入url
            }
        });
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads url directly, without the connectivity check that disFriend makes.
                webView.loadUrl(url);
            }
        });
    }

    public void setListener() {
        // Both views route to onClick below, which tells them apart by view id.
        sendButton.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.project_detail_comment_layout_send:
                // Whitespace-only input counts as empty, so it gets the toast and no request.
                if (StringUtils.isEmpty(commentEdit.getText().toString().trim())) {
                    showToast("请输入评论内容", activity);
                } else {
                    sendComment();
                }
                break;
            case R.id.project_detail_comment_layout:
                // A tap on the comment bar itself collapses it and hides the keyboard.
                hideKeyboard(activity);
                if (commentLayout.getVisibility() == View.VISIBLE) {
                    commentLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Required by RefreshMarkListener; this fragment does nothing on it.
     */
    @Override
    public void refreshMarkList() {

    }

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

    public void disFriend() {
        Logger.i("url---- "+url);
        // Offline, it loads the bundled reload page and keeps whatever WebViewClient an earlier
        // online call set; an offline first call installs none.
        if (!isNetworkConnected(activity)) {
            Logger.i("网络不可以");
            webView.loadUrl("file:///android_asset/reload.html");
        } else {
            webView.loadUrl(url);
            // A new client, with its own wait dialog, is installed on every online call.
            webView.setWebViewClient(new WebViewClient() {
                WaitDialog pageDialog = new WaitDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //覆盖 shouldOverrideUrlLoading 方法
                    if (isPageHost(url)) {
                        view.loadUrl(url);    //同一站点的url在当前的webview中跳转
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            Logger.e(tag, "no activity for " + url);
                        }
                    }
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    view.loadUrl("file:///android_asset/reload.html");
                }

                @Override
                public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                    super.onPageStarted(webView, url, favicon);

                    if (!loadingShown) {
                        loadingShown = true;
                        pageDialog.show();
                    }
                }

                @Override
                public void onPageFinished(WebView webView, String url) {
                    super.onPageFinished(webView, url);
                    // Dismisses only when the activity is set and the dialog is showing, so a
                    // second page finish is ignored.
                    if (activity != null && pageDialog.isShowing()) {
                        pageDialog.dismiss();
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                    // Cancels the load on any certificate error, so such a page does not load.
                    handler.cancel();
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    super.onProgressChanged(view, progress);
                    Logger.d(tag, "" + progress);
                }
            });

        }

    }

    /**
     * Compares the hosts of url and target, ignoring case: a page host "a.b" matches a target host
     * "A.B". It returns false when either address is null or url has no host, and a target without
     * a host never matches.
     */
    private boolean isPageHost(String target) {
        if (url == null || target == null) {
            return false;
        }
        String pageHost = Uri.parse(url).getHost();
        return pageHost != null && pageHost.equalsIgnoreCase(Uri.parse(target).getHost());
    }

    @JavascriptInterface
    public void showToastToWeb(String toast) {
        showToast(toast, activity);
    }

    /*
    *   跳转到节点详情
    * */
    @JavascriptInterface
    public void toNodeDetailActivity(String id, String str, String count, String title) {
        Logger.i("url-----------" + url);
        Logger.i("toNodeDetailActivity" + id + "-------------" + str + "------------" + count);
        if ("4".equals(str)) {
            Intent intent = new Intent(activity, ProjectNodeGoodNewsDetailActivity.class);
            intent.putExtra("project_id", projectId);
            intent.putExtra("project_item_id", id);
            intent.putExtra("title", title);
            startActivity(intent);
        } else {
            // 判断是否是异常节点
            if (Integer.valueOf(count) > 0) {
                Intent intent = new Intent(activity, ProjectNodeExceptionDetailActivity.class);
                intent.putExtra("project_id", projectId);
                intent.putExtra("project_item_id", id);
                intent.putExtra("title", title);
                startActivity(intent);
            } else if ("6".equals(str)) {
                Intent intent = new Intent(activity, ProjectNodeUnwantedDetailActivity.class);
                intent.putExtra("project_id", projectId);
                intent.putExtra("project_item_id", id);
                intent.putExtra("title", title);
                startActivity(intent);
            } else {
                Intent intent = new Intent(activity, ProjectNodeDetailActivity.class);
                intent.putExtra("project_id", projectId);
                intent.putExtra("project_item_id", id);
                intent.putExtra("title", title);
                startActivity(intent);
            }
        }
    }

    @JavascriptInterface
    public void toCall(String tel) {
        if (!StringUtils.isEmpty(tel)) {
            ((BaseActivity) activity).call(tel);
        } else {
            Toast.makeText(activity, "亲！没有号码", Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void toComment(String itemId, String type) {
        Logger.i("toComment-----------" + itemId + "----" + type);
        this.commentType = "";
        this.itemId = itemId;
        // The thread only posts message 0, so the comment bar is changed on refreshHandler's
        // thread.
        new ShowCommentInputThread().start();
    }

    @JavascriptInterface
    public void toComment(String itemId, String type, String commentType) {
        Logger.i("toComment-----------" + itemId + "----" + type);
        this.itemId = itemId;
        this.commentType = commentType;
        new ShowCommentInputThread().start();
    }

    @JavascriptInterface
    public void toProjectHistory(String id) {
        Intent intent = new Intent(activity, ProjectStageHistoryActivity.class);
        intent.putExtra("project_id", projectId);
        intent.putExtra("project_item_id", id);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        disFriend();
    }

    @Override
    public void callTel(String phone) {
        call(phone, activity);
    }

    @Override
    public void onItemClick(String id, String title) {
        Intent intent = new Intent(activity, ProjectNodeExceptionDetailActivity.class);
        intent.putExtra("project_id", projectId);
        intent.putExtra("project_item_id", id);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /*
    *   发表评论
    * */
    private void sendComment() {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("user_id", getUser(activity).getUserId());
        paramsMap.put("project_id", projectId);
        paramsMap.put("project_item_id", itemId);
        paramsMap.put("content", commentEdit.getText().toString().trim());
        if (!StringUtils.isEmpty(commentType)) {
            paramsMap.put("type", commentType);
        }
        CommentRequest commentRequest = new CommentRequest(activity, getResources().getString(R.string.please_wait_a_latter), true, false);
        commentRequest.getJsonObjectRequest("http://pm.example/index.php?s=/Jmobile/ItemInfo/commentItem", paramsMap);
    }

    /**
     * parJson returns the response's "info" string. If that key is missing, it sets lastError and
     * returns null, and onSuccess then does nothing.
     */
    private class CommentRequest extends ApiRequest<String> {

        public CommentRequest(Activity context, String message, boolean isGet, boolean refresh) {
            super(context, message, isGet, refresh);
        }

        @Override
        public String parJson(JSONObject jsonObject) {
            String result = null;
            try {
                result = jsonObject.getString("info");
            } catch (JSONException e) {
                e.printStackTrace();
                lastError = new VolleyError("JSON解析错误");
                return null;
            }
            return result;
        }

        @Override
        public void onSuccess(String str) {
            if (lastError == null && str != null) {
                // After a successful post it clears the field, hides the keyboard, collapses the
                // bar and reloads the page so the new comment shows.
                commentEdit.setText("");
                hideKeyboard(activity);
                if (commentLayout.getVisibility() == View.VISIBLE) {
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

    /**
     * Exists only to hand a message to refreshHandler; it does no other work.
     */
    private class ShowCommentInputThread extends Thread {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 0;
            refreshHandler.sendMessage(msg);
        }
    }

    /*
    * 删除评论
    * */
    @JavascriptInterface
    public void toDel(String commentId) {
        showDeleteDialog(commentId);
    }

    /**
     * commentId is final so the positive-button listener can pass it to deleteComment; the
     * negative button only closes the dialog.
     */
    private void showDeleteDialog(final String commentId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("删除评论");
        builder.setMessage("您确定要删除这条评论吗？");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteComment(commentId);
            }
        });

        AlertDialog show = builder.create();
        show.show();
    }

    private void deleteComment(String commentId) {
        // Sends the user id and the comment id; unlike sendComment, it passes true for the
        // ApiRequest refresh argument.
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("user_id", getUser(activity).getUserId());
        paramsMap.put("comment_id", commentId);
        DeleteCommentRequest deleteCommentRequest = new DeleteCommentRequest(activity, getResources().getString(R.string.please_wait_a_latter), true, true);
        deleteCommentRequest.getJsonObjectRequest("http://pm.example/index.php?s=/Jmobile/ItemInfo/delComment", paramsMap);
    }

    /**
     * Parses "info" like CommentRequest, and on success reloads the page through disFriend so the
     * deleted comment disappears.
     */
    private class DeleteCommentRequest extends ApiRequest<String> {

        public DeleteCommentRequest(Activity context, String message, boolean isGet, boolean refresh) {
            super(context, message, isGet, refresh);
        }

        @Override
        public String parJson(JSONObject jsonObject) {
            String result = null;
            try {
                result = jsonObject.getString("info");
            } catch (JSONException e) {
                e.printStackTrace();
                lastError = new VolleyError("JSON解析错误");
                return null;
            }
            return result;
        }

        @Override
        public void onSuccess(String str) {
            if (lastError == null && str != null) {
                disFriend();
            }
        }

        @Override
        public void onFailed(VolleyError error) {
            showToast(error.getMessage(), activity);
        }
    }
}
