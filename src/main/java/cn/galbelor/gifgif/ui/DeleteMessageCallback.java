/*
 * Handles the confirm button of the delete dialog that MessageFragment opens on a long press. It
 * maps the pressed row view to its adapter position and asks the feed API to remove that message's
 * post. On success it drops the row from the adapter on the main thread. Each outcome of the
 * request clears the fragment's isDeleting flag, which lets the next long press open a dialog.
 */
package cn.galbelor.gifgif.ui;

import android.support.annotation.NonNull;
import android.view.View;

import cn.galbelor.gifgif.json.BaseJson;
import cn.galbelor.gifgif.utils.ToastUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

class DeleteMessageCallback implements MaterialDialog.SingleButtonCallback {
    final MessageFragment fragment;
    final View view;

    DeleteMessageCallback(MessageFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        // The position is read when the button is pressed, and the same number is used later to
        // remove the row; -1 means the view is no longer bound to an adapter item.
        final int position = this.fragment.recyclerview.getChildAdapterPosition(this.view);
        if ((position > -1) && (position < this.fragment.messages.size()))
            this.fragment.messageApi.removePost(this.fragment.messages.get(position).id).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseJson>() {
                @Override
                public void onNext(BaseJson result) {
                    fragment.isDeleting = false;
                    fragment.adapter.messages.remove(position);
                    fragment.adapter.notifyItemRemoved(position);
                    ToastUtils.show("删除成功");
                }

                @Override
                public void onCompleted() {
                    fragment.isDeleting = false;
                }

                @Override
                public void onError(Throwable e) {
                    fragment.isDeleting = false;
                    e.printStackTrace();
                    ToastUtils.show("删除失败");
                }
            });
    }
}
