/*
 * Lets the user change their nickname and send it to the server. The input starts with the stored
 * name, limited to 10 characters. Tapping the header's save text checks the input; when it differs
 * from the stored name, it calls updateUserName. That method's subscriber copies the returned
 * account's token, url, id and name into the shared account, saves it and closes the screen. An
 * unchanged name just closes the screen, and errors are reported by showError.
 */
package cn.galbelor.gifgif.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.account.Account;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.error.HttpException;
import cn.galbelor.gifgif.utils.SharedHolder;
import cn.galbelor.gifgif.utils.ToastUtils;
import cn.galbelor.gifgif.utils.net.NetworkUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

/*
 * 修改昵称
 * */
public class EditUserNameActivity extends StatusBarActivity {
    @BindView(R.id.header_title)
    TextView header_title;
    @BindView(R.id.header_right)
    TextView header_right;
    @BindView(R.id.user_name)
    EditText user_name;

    private FeedApi apiService;

    private ProgressDialog progressDialog;

    public static void start(Context context) {
        Intent intent = new Intent(context, EditUserNameActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_user_name;
    }

    protected void initViews() {
        apiService = new FeedApi();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);

        header_right.setText("保存");
        header_title.setText("修改昵称");

        // The length filter also applies to setText, so a stored name of 12 characters appears cut
        // to its first 10.
        user_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        user_name.setText(SharedHolder.getAccount().name);
        // Places the cursor after the last character, so typing continues the existing name.
        user_name.setSelection(user_name.getText().length());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.header_back)
    public void back(View v){
        finish();
    }

    @OnClick(R.id.header_right)
    public void header_right(View v){
        // Only zero-length input is rejected, with a toast and no dialog. A name made only of
        // spaces passes on to the comparison.
        if (TextUtils.isEmpty(user_name.getText())) {
            ToastUtils.show("名字不能为空");
            return;
        } else {
            progressDialog.show();
            // The comparison keeps case, so changing only letter case (for example "Tom" to
            // "tom") is saved too.
            if (!user_name.getText().toString().equals(SharedHolder.getAccount().name)) {
                // Passes gender 0, which updateUserName hands to editUser unchanged.
                updateUserName(0);
            } else {
                //昵称未变，直接退出
                progressDialog.dismiss();
                finish();
            }
        }
    }

    public void updateUserName(final int gender) {
        progressDialog.setMessage("正在修改信息");
        // Sends null when the name equals the stored one. From header_right this
        // cannot happen, because it only calls when they differ.
        final String userName = user_name.getText().toString().equals(SharedHolder.getAccount().name) ? null : user_name.getText().toString();

        // Observed on the main thread because the callbacks dismiss the dialog, show toasts and
        // finish the activity.
        apiService.editUser(userName, gender)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showError(throwable);
                    }

                    @Override
                    public void onNext(Object item) {
                        // The item passed to onNext is cast to Account. A different type throws
                        // ClassCastException.
                        onUserNameUpdated((Account) item);
                    }

                    // Copies four fields into the existing shared account instead of replacing the
                    // object. Any other fields of the stored account keep their values.
                    public void onUserNameUpdated(Account account) {
                        Account myAccount = SharedHolder.getAccount();
                        myAccount.token = account.token;
                        myAccount.url = account.url;
                        myAccount.id = account.id;
                        myAccount.name = account.name;
                        myAccount.saveToPrefs();
                        ToastUtils.show("修改完成");
                        progressDialog.dismiss();
                        finish();
                    }
                });
    }

    /**
     * An HttpException shows its own text. Other errors show a no-network text or a retry text,
     * depending on NetworkUtils.
     */
    private void showError(Throwable throwable) {
        progressDialog.dismiss();
        if (throwable instanceof HttpException) {
            ToastUtils.show(throwable.getMessage());
        } else {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.show("网络不可用");
            } else {
                ToastUtils.show("网络不给力，请稍后重试");
            }
        }
    }

}
