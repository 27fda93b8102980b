/*
 * Searches contacts by name and lets the user act on a hit in one of three ways, chosen by the
 * launching intent's from extra. Pressing the keyboard action calls search, which posts user id
 * and name to the contacts search endpoint. SearchCallback parses the data array into Approver
 * objects and passes them to display, which builds a fresh SearchResultAdapter wired back to this
 * fragment. A row action then reaches callTel, which returns the contact to the caller, forwards
 * it to a hand-over screen, or dials it. The from field, read once in onActivityCreated, links
 * that setup to callTel.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.Approver;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.adapter.SearchResultAdapter;
import com.draroren.pm.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SearchDetailFragment  extends BaseFragment implements SearchResultAdapter.CallTelListener{
    private EditText searchEdit;
    private ListView detailList;
    private LinearLayout searchIconLayout;
    private SearchResultAdapter adapter;
    /**
     * from selects the mode in both onActivityCreated and callTel; targetId is read from the
     * intent only in WebToPassOn mode and is otherwise null.
     */
    private String from,targetId;
    
    public SearchDetailFragment(){
    }
    
    public SearchDetailFragment(Activity activity){
    	this.activity = activity;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.search_detail_layout, null);
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Any from value other than workStatus or WebToPassOn, including a missing extra, falls
		// into the plain directory mode.
		from = activity.getIntent().getStringExtra("from");
	    if("workStatus".equals(from)){
	    	setTitle("搜索审批人");
	    	setLeftBtnVisible();
	    }else if("WebToPassOn".equals(from)){
	    	targetId = activity.getIntent().getStringExtra("id");
	        setTitle("搜索转交人");
	    }else{
	        setTitle("搜索通讯录");
	    }
	    setLeftBtnVisible();
		initView();
		setListener();
	}
	
    public void initView() {
        View view = getView();
        searchEdit = (EditText) view.findViewById(R.id.search_edit);
        detailList = (ListView) view.findViewById(R.id.detail_list);
        searchIconLayout = (LinearLayout) view.findViewById(R.id.seach_ico_layout);
        // Pop up the soft keyboard shortly after the view appears
        final Timer timer = new Timer();
        // The 300 ms task runs on the Timer's thread and cancels the timer itself, so it fires
        // once.
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        }, 300);
    }

    public void setListener() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            // Any edit, including the clearing done by display, first hides the search icon
            // layout. afterTextChanged then shows it again if the field is blank, so clearing the
            // text ends with the icon visible.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchIconLayout.setVisibility(View.INVISIBLE);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {
                if (searchEdit.getText().toString().trim().equals("")) {
                    searchIconLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Blank or whitespace-only input sends nothing, but returning true still consumes
                // the action.
                if (!StringUtils.isEmpty(searchEdit.getText().toString().trim())) {
                	search(searchEdit.getText().toString());
                    View view = activity.getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
                    }
                }
                return true;
            }
        });
    }
    
    public void search(String name){
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("user_id", getUser(activity).getUserId());
    	params.put("name", name);
    	// Both the progress dialog and the fourth ApiRequest flag, which SearchCallback names
    	// isCache, are set to true.
    	SearchCallback callback = new SearchCallback(activity, 
    			getResources().getString(R.string.please_wait_a_latter), 
				true,true);
    	callback.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/Contacts/search", params);
    }
    
    private class SearchCallback extends ApiRequest<List<Approver>>{
		public SearchCallback(Activity activity, String loadingMsg,boolean showWaitDialog,boolean isCache) {
			super(activity, loadingMsg, showWaitDialog,isCache);
		}

		@Override
		public List<Approver> parJson(JSONObject json) {
			// Starts from an empty list rather than null. If an element is malformed, the rows
			// parsed before it are still returned and lastError is set.
			List<Approver> list = new ArrayList<Approver>();
			JSONArray array;
			try {
				array = json.getJSONArray("data");
				for(int i = 0;i<array.length();i++){
					Approver approver = new Approver();
					JSONObject jo = array.getJSONObject(i);
					// Every field is read with getString, so a missing key in any row throws and
					// stops the loop at that row.
					approver.setGroupId(jo.getString("department_id"));
					approver.setGroupName(jo.getString("department_name"));
					approver.setUserId(jo.getString("user_id"));
					approver.setUserName(jo.getString("user_name"));
					approver.setTel(jo.getString("tel"));
					list.add(approver);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
			}
			return list;
		}

		@Override
		public void onSuccess(List<Approver> result) {
			// onSuccess does not check lastError, so a partly parsed list is still displayed.
			if(result != null){
				display(result);
			}else{
				searchEdit.setText("");
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			// On failure, display rebuilds the list from null, the query is cleared and the
			// error's message is shown as a toast.
			searchEdit.setText("");
			display(null);
        	showToast(error.getMessage(), activity);
		}
	
    }
    
    @Override
	public void callTel(Approver approver) {
		// workStatus mode puts the Approver, serialized into the bundle, in the result with code
		// 2016 and closes this screen.
		if("workStatus".equals(from)){
			Intent intent = new Intent(activity, WorkStatusFragment.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("approver", approver);
			intent.putExtras(bundle);
			activity.setResult(2016, intent);
			activity.finish();
		}else if("WebToPassOn".equals(from)){
			// WebToPassOn mode opens the hand-over screen with the chosen Approver and the id
			// received at launch, then finishes this activity so back does not return to the
			// search.
			Intent intent = new Intent(activity, ProblemToPassOnActivity.class);
			intent.putExtra("entity", approver);
			intent.putExtra("id", targetId);
			startActivity(intent);
			activity.finish();
		}else{
			// In directory mode the contact's tel goes to the base class's call helper.
			call(approver.getTel(),activity);
		}
		
	}
    
    public void display(List<Approver> list){
    	// A new adapter is made for each result set; registering this fragment as its
    	// CallTelListener is what routes row actions to callTel.
    	adapter = new SearchResultAdapter(activity, list);
    	adapter.setInterface(this);
    	detailList.setAdapter(adapter);
    	// Clearing the field after every display leaves the box empty for the next query and makes
    	// the TextWatcher show the search icon.
    	searchEdit.setText("");
    }
    
}
