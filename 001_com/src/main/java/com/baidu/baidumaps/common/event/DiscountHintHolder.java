/*
 * Holds one DiscountHintModel in a static field, so every caller shares it; it is null until set.
 */
package com.baidu.baidumaps.common.event;

public class DiscountHintHolder extends EventBase {

    private static DiscountHintModel hintModel;

    public static void setDiscountHintModel(DiscountHintModel discountHintModel) {
        hintModel = discountHintModel;
    }

    public static DiscountHintModel getDiscountHintModel() {
        return hintModel;
    }
}
