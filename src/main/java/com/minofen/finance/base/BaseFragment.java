package com.minofen.finance.base;

import android.app.Fragment;

/**
 * fragment基类
 *
 */
public class BaseFragment extends Fragment {

}
