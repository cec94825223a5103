/*
 * Shows the frag_work layout, inflated once in onCreate and returned unchanged by every
 * onCreateView, so the same view is reused each time the fragment's view is re-created.
 */
package cn.galbelor.gifgif.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.gifgif.R;

public class WorkFragment extends Fragment{

    private ViewGroup rootView;

    public static WorkFragment newInstance(){
        return new WorkFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.frag_work,null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view that still has a parent cannot be added again, so it is detached here to let the
        // next onCreateView return it.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if(p!=null) p.removeView(rootView);
    }

}
