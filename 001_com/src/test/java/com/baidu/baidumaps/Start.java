package com.baidu.baidumaps;

import org.junit.Test;

public class Start {
    @Test
    public void start() {
        System.out.println("cp: " + System.getProperty("java.class.path").contains("aar/classes.jar"));
    }
}
