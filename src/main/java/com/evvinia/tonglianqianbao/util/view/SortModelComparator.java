/*
 * Orders SortModel entries by their sort letters, putting "@" before every other letter and "#"
 * after every other letter. Two "@" or two "#" entries tie, and all other pairs compare as plain
 * strings.
 */
package com.evvinia.tonglianqianbao.util.view;

import com.evvinia.tonglianqianbao.adapter.bean.SortModel;

import java.util.Comparator;

public class SortModelComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        // The cast throws ClassCastException for any element that is not a SortModel.
        SortModel a = (SortModel) o1;
        SortModel b = (SortModel) o2;
        return compareSortModels(a, b);
    }

    public int compareSortModels(SortModel o1, SortModel o2) {

        if(("@".equals(o1.getSortLetters()) || "#".equals(o1.getSortLetters()))
                && o1.getSortLetters().equals(o2.getSortLetters())){
            return 0;
        }else if("@".equals(o1.getSortLetters()) || "#".equals(o2.getSortLetters())){
            return -1;
        }else if("#".equals(o1.getSortLetters()) || "@".equals(o2.getSortLetters())){
            return 1;
        }else {
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }
}
