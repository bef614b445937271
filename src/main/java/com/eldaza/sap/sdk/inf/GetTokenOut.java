/*
 * Carries the reply to a token request as six strings: orgtraceno, token, timeout, resultcode,
 * resultdesc and senttime. Every getter and setter runs the same small interpreter: an int array
 * of codes, a Frame whose locals hold GenericObject wrappers for this and any argument, and a loop
 * that switches on the code at index ir until a return case ends it. Getters push this, swap it
 * for the wrapped field value and return it; setters push this and the argument, pop both and
 * assign. getBody reads timeout and token directly and copies them into a new map.
 */
package com.eldaza.sap.sdk.inf;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import vot4java.runtime.Frame;
import vot4java.runtime.GenericObject;

/**
 * 提供出参
 */
public class GetTokenOut implements Serializable {

    /**
     * Trace: the first code pushes local 0 and skips its operand (ir 0 to 2), the second pops this
     * and pushes the orgtraceno value (ir 2 to 3), the third pops and returns it.
     */
    public String getOrgtraceno() {
        int[] instrs = {1394546433, 0, 490168231, 198650064};
        Frame frame = new Frame(1, 1);
        GenericObject gobAr1 = new GenericObject();
        gobAr1.setObject(this);
        frame.setLocal(0, gobAr1);
        int ir = 0;
        for (;;) {
            switch (instrs[ir]) {
                // The cast back to GetTokenOut relies on local 0 holding this; after this step the
                // frame holds exactly the one value the return case pops.
                case 490168231: {
                    GenericObject gobAr0 = frame.pop();
                    GenericObject gobAr2 = new GenericObject();
                    gobAr2.setObject(((GetTokenOut)gobAr0.getObject()).orgtraceno);
                    frame.push(gobAr2);
                    ir++;
                    break;
                }
                case 1394546433: {
                    frame.push(frame.getLocal(instrs[ir + 1]));
                    ir += 2;
                    break;
                }
                case 198650064: {
                    GenericObject gobAr0 = frame.pop();
                    return (String)gobAr0.getObject();
                }
            }
        }
    }

    /**
     * The code array is push local 0, push local 1, store, return, with the operands 0 and 1 read
     * from the slot after each push code; ir moves 0, 2, 4, 5.
     */
    public void setOrgtraceno(String orgtraceno) {
        int[] instrs = {-1066944109, 0, 368376415, 1, -1506523308, -188266017};
        Frame frame = new Frame(2, 2);
        GenericObject gobAr1 = new GenericObject();
        gobAr1.setObject(this);
        frame.setLocal(0, gobAr1);
        GenericObject gobAr2 = new GenericObject();
        gobAr2.setObject(orgtraceno);
        frame.setLocal(1, gobAr2);
        int ir = 0;
        for (;;) {
            switch (instrs[ir]) {
                case 368376415: {
                    frame.push(frame.getLocal(instrs[ir + 1]));
                    ir += 2;
                    break;
                }
                // The first pop yields the argument pushed last and the second yields this, so the
                // passed value lands on this object; pushing in the other order would cast the
                // String to GetTokenOut and throw ClassCastException.
                case -1506523308: {
                    GenericObject gobAr0 = frame.pop();
                    GenericObject gobAr3 = frame.pop();
                    ((GetTokenOut)gobAr3.getObject()).orgtraceno = (String)gobAr0.getObject();
                    ir++;
                    break;
                }
                case -1066944109: {
                    frame.push(frame.getLocal(instrs[ir + 1]));
                    ir += 2;
                    break;
                }
                case -188266017: {
                    return;
                }
            }
        }
    }

    /**
     * Returns whatever String was last stored by setResultcode; nothing here maps or checks the
     * code.
     */
    public String getResultcode() {
        int[] instrs = {85787148, 0, 1385436607, 94161745};
        Frame frame = new Frame(1, 1);
        GenericObject gobAr1 = new GenericObject();
        gobAr1.setObject(this);
        frame.setLocal(0, gobAr1);
        int ir = 0;
        for (;;) {
            switch (instrs[ir]) {
                case 1385436607: {
                    GenericObject gobAr0 = frame.pop();
                    GenericObject gobAr2 = new GenericObject();
                    gobAr2.setObject(((GetTokenOut)gobAr0.getObject()).resultcode);
                    frame.push(gobAr2);
                    ir++;
                    break;
                }
                case 85787148: {
                    frame.push(frame.getLocal(instrs[ir + 1]));
                    ir += 2;
                    break;
                }
                case 94161745: {
                    GenericObject gobAr0 = frame.pop();
                    return (String)gobAr0.getObject();
                }
            }
        }
    }

    /**
     * The cases sit in a different order from the other setters, but the code array alone fixes
     * the sequence, so the switch order has no effect on what runs.
     */
    public void setResultcode(String resultcode) {
        int[] instrs = {2027644543, 0, -1654274754, 1, 488253852, 528204212};
        Frame frame = new Frame(2, 2);
        GenericObject gobAr1 = new GenericObject();
        gobAr1.setObject(this);
        frame.setLocal(0, gobAr1);
        GenericObject gobAr2 = new GenericObject();
        gobAr2.setObject(resultcode);
        frame.setLocal(1, gobAr2);
        int ir = 0;
        for (;;) {
            switch (instrs[ir]) {
                case 488253852: {
                    GenericObject gobAr0 = frame.pop();
                    GenericObject gobAr3 = frame.pop();
                    ((GetTokenOut)gobAr3.getObject()).resultcode = (String)gobAr0.getObject();
                    ir++;
                    break;
                }
                case 2027644543: {
                    frame.push(frame.getLocal(instrs[ir + 1]));
                    ir += 2;
                    break;
                }
                case 528204212: {
                    return;
                }
                case -1654274754: {
                    frame.push(frame.getLocal(instrs[ir + 1]));
                    ir += 2;
                    break;
                }
            }
        }
    }

    /**
     * Same three-step trace as the other getters, reading resultdesc: push this, replace it with
     * the field's wrapper, return.
     */
    public String getResultdesc() {
        int[] instrs = {-986904494, 0, 1823065499, -1515522508};
        Frame frame = new Frame(1, 1);
        GenericObject gobAr1 = new GenericObject();
        gobAr1.setObject(this);
        frame.setLocal(0, gobAr1);
        int ir = 0;
        for (;;) {
            switch (instrs[ir]) {
                case 1823065499: {
                    GenericObject gobAr0 = frame.pop();
                    GenericObject gobAr2 = new GenericObject();
                    gobAr2.setObject(((GetTokenOut)gobAr0.getObject()).resultdesc);
                    frame.push(gobAr2);
                    ir++;
                    break;
                }
                case -1515522508: {
                    GenericObject gobAr0 = frame.pop();
                    return (String)gobAr0.getObject();
                }
                case -986904494: {
                    frame.push(frame.getLocal(instrs[ir + 1]));
                    ir += 2;
                    break;
                }
            }
        }
    }

    /**
     * Pushes this and the argument, pops them in reverse to assign resultdesc, then returns; any
     * String, including null, is stored as given.
     */
    public void setResultdesc(String resultdesc) {
        int[] instrs = {1787307279, 0, 1363620331, 1, 621328603, 638344580};
        Frame frame = new Frame(2, 2);
        GenericObject gobAr1 = new GenericObject();
        gobAr1.setObject(this);
        frame.setLocal(0, gobAr1);
        GenericObject gobAr2 = new GenericObject();
        gobAr2.setObject(resultdesc);
        frame.setLocal(1, gobAr2);
        int ir = 0;
        for (;;) {
            switch (instrs[ir]) {
                case 621328603: {
                    GenericObject gobAr0 = frame.pop();
                    GenericObject gobAr3 = frame.pop();
                    ((GetTokenOut)gobAr3.getObject()).resultdesc = (String)gobAr0.getObject();
                    ir++;
                    break;
                }
                case 638344580: {
                    return;
                }
                case 1363620331: {
                    frame.push(frame.getLocal(instrs[ir + 1]));
                    ir += 2;
                    break;
                }
                case 1787307279: {
                    frame.push(frame.getLocal(instrs[ir + 1]));
                    ir += 2;
                    break;
                }
            }
        }
    }

    /**
     * Reads this class's own senttime field through the same push, load, return sequence.
     */
    public String getSenttime() {
        int[] instrs = {846344633, 0, -1757325241, 1237590586};
        Frame frame = new Frame(1, 1);
        GenericObject gobAr1 = new GenericObject();
        gobAr1.setObject(this);
        frame.setLocal(0, gobAr1);
        int ir = 0;
        for (;;) {
            switch (instrs[ir]) {
                case 846344633: {
                    frame.push(frame.getLocal(instrs[ir + 1]));
                    ir += 2;
                    break;
                }
                case 1237590586: {
                    GenericObject gobAr0 = frame.pop();
                    return (String)gobAr0.getObject();
                }
                case -1757325241: {
                    GenericObject gobAr0 = frame.pop();
                    GenericObject gobAr2 = new GenericObject();
                    gobAr2.setObject(((GetTokenOut)gobAr0.getObject()).senttime);
                    frame.push(gobAr2);
                    ir++;
                    break;
                }
            }
        }
    }

    /**
     * The store case pops the value before the target, so the two push codes must run local 0
     * first and local 1 second as the array lists them.
     */
    public void setSenttime(String senttime) {
        int[] instrs = {2047021981, 0, 626718161, 1, -1190588352, -21894301};
        Frame frame = new Frame(2, 2);
        GenericObject gobAr1 = new GenericObject();
        gobAr1.setObject(this);
        frame.setLocal(0, gobAr1);
        GenericObject gobAr2 = new GenericObject();
        gobAr2.setObject(senttime);
        frame.setLocal(1, gobAr2);
        int ir = 0;
        for (;;) {
            switch (instrs[ir]) {
                case -1190588352: {
                    GenericObject gobAr0 = frame.pop();
                    GenericObject gobAr3 = frame.pop();
                    ((GetTokenOut)gobAr3.getObject()).senttime = (String)gobAr0.getObject();
                    ir++;
                    break;
                }
                case 626718161: {
                    frame.push(frame.getLocal(instrs[ir + 1]));
                    ir += 2;
                    break;
                }
                case 2047021981: {
                    frame.push(frame.getLocal(instrs[ir + 1]));
                    ir += 2;
                    break;
                }
                case -21894301: {
                    return;
                }
            }
        }
    }

    /**
     * Hands back the stored token String as is; the method does not copy, trim or check it.
     */
    public String getToken() {
        int[] instrs = {1623495327, 0, 476823745, -1933463671};
        Frame frame = new Frame(1, 1);
        GenericObject gobAr1 = new GenericObject();
        gobAr1.setObject(this);
        frame.setLocal(0, gobAr1);
        int ir = 0;
        for (;;) {
            switch (instrs[ir]) {
                case 1623495327: {
                    frame.push(frame.getLocal(instrs[ir + 1]));
                    ir += 2;
                    break;
                }
                case -1933463671: {
                    GenericObject gobAr0 = frame.pop();
                    return (String)gobAr0.getObject();
                }
                case 476823745: {
                    GenericObject gobAr0 = frame.pop();
                    GenericObject gobAr2 = new GenericObject();
                    gobAr2.setObject(((GetTokenOut)gobAr0.getObject()).token);
                    frame.push(gobAr2);
                    ir++;
                    break;
                }
            }
        }
    }

    /**
     * Setters fill frame locals 0 and 1, getters only local 0, which is why each setter's array
     * carries the two operands 0 and 1.
     */
    public void setToken(String token) {
        int[] instrs = {2052663696, 0, 1613159858, 1, 1617772703, -1439879302};
        Frame frame = new Frame(2, 2);
        GenericObject gobAr1 = new GenericObject();
        gobAr1.setObject(this);
        frame.setLocal(0, gobAr1);
        GenericObject gobAr2 = new GenericObject();
        gobAr2.setObject(token);
        frame.setLocal(1, gobAr2);
        int ir = 0;
        for (;;) {
            switch (instrs[ir]) {
                case 2052663696: {
                    frame.push(frame.getLocal(instrs[ir + 1]));
                    ir += 2;
                    break;
                }
                case -1439879302: {
                    return;
                }
                case 1617772703: {
                    GenericObject gobAr0 = frame.pop();
                    GenericObject gobAr3 = frame.pop();
                    ((GetTokenOut)gobAr3.getObject()).token = (String)gobAr0.getObject();
                    ir++;
                    break;
                }
                case 1613159858: {
                    frame.push(frame.getLocal(instrs[ir + 1]));
                    ir += 2;
                    break;
                }
            }
        }
    }

    /**
     * The timeout comes back as a String with no parsing or range check, so any numeric handling
     * is left to the caller.
     */
    public String getTimeout() {
        int[] instrs = {1805923742, 0, -806703488, 133663382};
        Frame frame = new Frame(1, 1);
        GenericObject gobAr1 = new GenericObject();
        gobAr1.setObject(this);
        frame.setLocal(0, gobAr1);
        int ir = 0;
        for (;;) {
            switch (instrs[ir]) {
                case 1805923742: {
                    frame.push(frame.getLocal(instrs[ir + 1]));
                    ir += 2;
                    break;
                }
                case 133663382: {
                    GenericObject gobAr0 = frame.pop();
                    return (String)gobAr0.getObject();
                }
                case -806703488: {
                    GenericObject gobAr0 = frame.pop();
                    GenericObject gobAr2 = new GenericObject();
                    gobAr2.setObject(((GetTokenOut)gobAr0.getObject()).timeout);
                    frame.push(gobAr2);
                    ir++;
                    break;
                }
            }
        }
    }

    /**
     * No validation runs; a non-numeric or empty String is stored just as a valid one would be.
     */
    public void setTimeout(String timeout) {
        int[] instrs = {367892442, 0, 1305562365, 1, -80478789, -1342907363};
        Frame frame = new Frame(2, 2);
        GenericObject gobAr1 = new GenericObject();
        gobAr1.setObject(this);
        frame.setLocal(0, gobAr1);
        GenericObject gobAr2 = new GenericObject();
        gobAr2.setObject(timeout);
        frame.setLocal(1, gobAr2);
        int ir = 0;
        for (;;) {
            switch (instrs[ir]) {
                case -80478789: {
                    GenericObject gobAr0 = frame.pop();
                    GenericObject gobAr3 = frame.pop();
                    ((GetTokenOut)gobAr3.getObject()).timeout = (String)gobAr0.getObject();
                    ir++;
                    break;
                }
                case 1305562365: {
                    frame.push(frame.getLocal(instrs[ir + 1]));
                    ir += 2;
                    break;
                }
                case -1342907363: {
                    return;
                }
                case 367892442: {
                    frame.push(frame.getLocal(instrs[ir + 1]));
                    ir += 2;
                    break;
                }
            }
        }
    }

    /**
     * Builds a new HashMap on each call with exactly two keys, timeout and token, read straight
     * from the fields instead of through the getters; a null field becomes a null value, which
     * HashMap allows, and changes to the returned map do not reach this object.
     */
    @Deprecated
    public Map<String, String> getBody() {
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("timeout", timeout);
        bodyMap.put("token", token);
        return bodyMap;
    }

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 872891134209370262L;
    /**
     * Each field below is read and written only through its own interpreter-based accessor pair,
     * apart from getBody reading token and timeout directly.
     */
    private String orgtraceno;
    private String token;
    private String timeout;
    private String resultcode;
    private String resultdesc;
    private String senttime;
}
