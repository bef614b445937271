/*
 * Holds the two string values of a token request, traceno and sendtime, behind getters and setters
 * that run a small stack interpreter instead of reading or writing the field in one statement.
 * Each accessor builds an int array of codes, wraps this and any argument in GenericObject holders
 * stored as frame locals, then loops, dispatching on the code at ir until a return case ends the
 * call. The class is Serializable, so serialVersionUID must stay fixed for stored or sent
 * instances to read back.
 */
package com.eldaza.sap.sdk.inf;

import java.io.Serializable;

import vot4java.runtime.Frame;
import vot4java.runtime.GenericObject;

/**
 * 提供入参
 */
public class GetTokenIn implements Serializable {

    /**
     * The codes run in array order: the first pushes local 0 (this) and steps ir by 2 past its
     * operand 0, the next pops it and pushes a new wrapper around sendtime, and the last pops that
     * wrapper and returns its String, so ir goes 0, 2, 3.
     */
    public String getSendtime() {
        int[] instrs = {-1557740996, 0, 378556067, 1091672986};
        Frame frame = new Frame(1, 1);
        GenericObject gobAr1 = new GenericObject();
        gobAr1.setObject(this);
        frame.setLocal(0, gobAr1);
        int ir = 0;
        // The loop only ends through a return case, so each code array must end on a return code;
        // a code that matches no case leaves ir unchanged and the loop never stops.
        for (;;) {
            switch (instrs[ir]) {
                case 1091672986: {
                    GenericObject gobAr0 = frame.pop();
                    return (String)gobAr0.getObject();
                }
                case 378556067: {
                    GenericObject gobAr0 = frame.pop();
                    GenericObject gobAr2 = new GenericObject();
                    gobAr2.setObject(((GetTokenIn)gobAr0.getObject()).sendtime);
                    frame.push(gobAr2);
                    ir++;
                    break;
                }
                case -1557740996: {
                    frame.push(frame.getLocal(instrs[ir + 1]));
                    ir += 2;
                    break;
                }
            }
        }
    }

    /**
     * Pushes local 0 (this), then local 1 (the argument), then stores and returns; ir goes 0, 2,
     * 4, 5, and the push order matters because the store case pops the value first and the target
     * second.
     */
    public void setSendtime(String sendtime) {
        int[] instrs = {-890907455, 0, -1071761472, 1, -1290414279, 1988707510};
        Frame frame = new Frame(2, 2);
        GenericObject gobAr1 = new GenericObject();
        gobAr1.setObject(this);
        frame.setLocal(0, gobAr1);
        GenericObject gobAr2 = new GenericObject();
        gobAr2.setObject(sendtime);
        frame.setLocal(1, gobAr2);
        int ir = 0;
        for (;;) {
            switch (instrs[ir]) {
                case -1071761472: {
                    frame.push(frame.getLocal(instrs[ir + 1]));
                    ir += 2;
                    break;
                }
                case -890907455: {
                    frame.push(frame.getLocal(instrs[ir + 1]));
                    ir += 2;
                    break;
                }
                case -1290414279: {
                    GenericObject gobAr0 = frame.pop();
                    GenericObject gobAr3 = frame.pop();
                    ((GetTokenIn)gobAr3.getObject()).sendtime = (String)gobAr0.getObject();
                    ir++;
                    break;
                }
                case 1988707510: {
                    return;
                }
            }
        }
    }

    /**
     * The switch lists its cases in a different order from getSendtime, but only the code array
     * sets the sequence, so the result is the same: push this, replace it with the traceno value,
     * return it.
     */
    public String getTraceno() {
        int[] instrs = {1633365675, 0, 720490137, -194164270};
        Frame frame = new Frame(1, 1);
        GenericObject gobAr1 = new GenericObject();
        gobAr1.setObject(this);
        frame.setLocal(0, gobAr1);
        int ir = 0;
        for (;;) {
            switch (instrs[ir]) {
                case 720490137: {
                    GenericObject gobAr0 = frame.pop();
                    GenericObject gobAr2 = new GenericObject();
                    gobAr2.setObject(((GetTokenIn)gobAr0.getObject()).traceno);
                    frame.push(gobAr2);
                    ir++;
                    break;
                }
                case 1633365675: {
                    frame.push(frame.getLocal(instrs[ir + 1]));
                    ir += 2;
                    break;
                }
                case -194164270: {
                    GenericObject gobAr0 = frame.pop();
                    return (String)gobAr0.getObject();
                }
            }
        }
    }

    /**
     * Same four steps as setSendtime: push this, push the argument, pop both to assign traceno,
     * return.
     */
    public void setTraceno(String traceno) {
        int[] instrs = {-874779063, 0, 1783633794, 1, -1378563875, -1890480457};
        Frame frame = new Frame(2, 2);
        GenericObject gobAr1 = new GenericObject();
        gobAr1.setObject(this);
        frame.setLocal(0, gobAr1);
        GenericObject gobAr2 = new GenericObject();
        gobAr2.setObject(traceno);
        frame.setLocal(1, gobAr2);
        int ir = 0;
        for (;;) {
            switch (instrs[ir]) {
                case -1378563875: {
                    GenericObject gobAr0 = frame.pop();
                    GenericObject gobAr3 = frame.pop();
                    ((GetTokenIn)gobAr3.getObject()).traceno = (String)gobAr0.getObject();
                    ir++;
                    break;
                }
                case -1890480457: {
                    return;
                }
                case -874779063: {
                    frame.push(frame.getLocal(instrs[ir + 1]));
                    ir += 2;
                    break;
                }
                case 1783633794: {
                    frame.push(frame.getLocal(instrs[ir + 1]));
                    ir += 2;
                    break;
                }
            }
        }
    }

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -3913967836207958852L;
    private String traceno;
    /**
     * Still read and written by getSendtime and setSendtime despite the annotation.
     */
    @Deprecated
    private String sendtime;
}
