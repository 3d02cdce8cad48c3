/*
 * Shows a grid of coupon modules and routes a tap on a module by its type. A caller sets the
 * module list and the filter id, type, code and name through updateModules. onCreateView then
 * binds the current list to the grid through CoupModuleAdapter, and taps read the module at the
 * tapped position from that field.
 */
package com.evvinia.tonglianqianbao.util.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.coupons.CoupMerchantFilterActivity;
import com.evvinia.tonglianqianbao.adapter.CoupModuleAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.CoupModuleVo;

import java.util.ArrayList;

public class ModuleGridFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Replaced rather than copied by updateModules, so the adapter made in onCreateView gets
     * whichever list the field holds at that moment.
     */
    private ArrayList<CoupModuleVo> modules = new ArrayList<CoupModuleVo>();
    private CoupModuleAdapter adapter;

    private String filterCode = "";
    private String filterName = "";
    
    private String filterId = "";
    private String filterType = "";

    public ModuleGridFragment() {

    }

    public ArrayList<CoupModuleVo> getModules() {
        return modules;
    }

    public void updateModules(ArrayList<CoupModuleVo> moduleList, String id, String filter_type, String filter_code, String filter_name) {
        // The old list is emptied before the field points to moduleList, so anyone still holding
        // it from getModules sees it empty.
        modules.clear();
        modules = moduleList;

        filterId = id;
        filterType = filter_type;
        filterCode = filter_code;
        filterName = filter_name;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(com.evvinia.tonglianqianbao.R.layout.fragment_item_grid, container, false);

        GridView gv = v.findViewById(com.evvinia.tonglianqianbao.R.id.gv_modules);
        gv.setOnItemClickListener(this);

        adapter = new CoupModuleAdapter(getActivity(), modules);
        gv.setAdapter(adapter);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
        CoupModuleVo info = modules.get(position);
        
        //1 TAG
        if(info.getModule_type() == 1){
            // Type 1 opens the merchant filter screen with the stored filter values plus this
            // module's tag_sysno and name. Type 2 opens its link, and any other type does nothing.
            CoupMerchantFilterActivity.start(getActivity(), filterId, filterId, filterCode, filterName, "", info.getTag_sysno(), info.getModule_name());
        }
        // 2 跳转URL
        else if (info.getModule_type() == 2) {
            AgreementH5Activity.startAgreementWithUrl(getActivity(), 10010,
                    info.getModule_link());
        }
    }

}
