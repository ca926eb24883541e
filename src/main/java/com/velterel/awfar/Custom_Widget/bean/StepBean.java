package com.velterel.awfar.Custom_Widget.bean;

/**
 * One step of a HorizontalStepView: its label and its state (1 done, -1 not done).
 */
public class StepBean {
    public static final int STEP_COMPLETED = 1;

    private String name;
    private int state;

    public StepBean(String name, int state) {
        this.name = name;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
