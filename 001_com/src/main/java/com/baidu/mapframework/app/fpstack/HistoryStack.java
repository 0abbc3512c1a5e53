/*
 * Back-navigation trail in which pushing an entry already present moves it to the top instead of
 * stacking a second copy.
 */
package com.baidu.mapframework.app.fpstack;

import java.util.Stack;

/**
 * 
 * 用于记录返回轨迹
 * 过滤栈顶及前一个都是相同的记录，避免history中出现靠在一起的两个相同的任务记录
 */
public class HistoryStack<T> extends Stack<T>{

    HistoryStack(){}
    
    @Override
    public T push(T object) {
        if (contains(object)) {
            int cnt = size();
            int i=cnt -1;
            for (; i>=0; i--) {
                T obj = get(i);
                if (object.equals(obj)) {
                    remove(i);
                    break;
                }
            }
            
            cnt = size();
            // Example: in [A,B,A,C], pushing B removes the B at index 1, which leaves equal
            // neighbours at 0 and 1. One of them is dropped, giving [A,C], and the push then gives
            // [A,C,B].
            if (i>=1 && i < cnt) {
                if (get(i-1).equals(get(i))) {
                    remove(i);
                }
            }
            
            return super.push(object);
        }
        return super.push(object);
    }
}
