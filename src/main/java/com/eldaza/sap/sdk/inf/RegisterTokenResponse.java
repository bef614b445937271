/*
 * Holds the five string fields of a token registration response and builds the text a signature
 * covers. Every accessor runs through its own vot4java Frame: the object is wrapped in a
 * GenericObject and stored as local 0, values are pushed and popped on the frame's stack, and the
 * field is read or written on the object unwrapped from a popped entry. Fields start as null until
 * their setters run. signResource reads four of the fields, leaving out sign.
 */
package com.eldaza.sap.sdk.inf;

import vot4java.runtime.Frame;
import vot4java.runtime.GenericObject;
import vot4java.runtime.StubObject;

public class RegisterTokenResponse{

private String resultcode;

private String resultdesc;

private String orgtraceno;

private String h5token;

/**
 * sign is not read by signResource, so setting it never changes the text that method returns.
 */
private String sign;


public String getResultcode(){
			// Self sits in local 0. The field read through the popped self is wrapped, pushed,
			// then popped and cast back, so an unset field comes back as null.
			Frame frame = new Frame(1, 1);
GenericObject self = new GenericObject();
self.setObject(this);
frame.setLocal(0, self);
frame.push(frame.getLocal(0));
GenericObject oc1 = frame.pop();
GenericObject oc2 = new GenericObject();
oc2.setObject(((RegisterTokenResponse)oc1.getObject()).resultcode);
frame.push(oc2);
return (String)frame.pop().getObject();
	}




public void setResultcode(String rs){
			// The argument goes to local 1 and self to local 0. Each is pushed and popped at once,
			// so the stack is empty again when the field is assigned, and a null argument just
			// clears the field.
			Frame frame = new Frame(2, 2);
GenericObject self = new GenericObject();
self.setObject(this);
frame.setLocal(0, self);
GenericObject rsp = new GenericObject();
rsp.setObject(rs);
frame.setLocal(1, rsp);
frame.push(frame.getLocal(1));
GenericObject o_rs = frame.pop();
frame.push(frame.getLocal(0));
GenericObject oc1 = frame.pop();
((RegisterTokenResponse)oc1.getObject()).resultcode = (String)o_rs.getObject();
	}




public String getResultdesc(){
			// Same single-local pattern as getResultcode, returning null while resultdesc is
			// unset.
			Frame frame = new Frame(1, 1);
GenericObject self = new GenericObject();
self.setObject(this);
frame.setLocal(0, self);
frame.push(frame.getLocal(0));
GenericObject oc1 = frame.pop();
GenericObject oc2 = new GenericObject();
oc2.setObject(((RegisterTokenResponse)oc1.getObject()).resultdesc);
frame.push(oc2);
return (String)frame.pop().getObject();
	}




public void setResultdesc(String rs){
			Frame frame = new Frame(2, 2);
GenericObject self = new GenericObject();
self.setObject(this);
frame.setLocal(0, self);
GenericObject rsp = new GenericObject();
rsp.setObject(rs);
frame.setLocal(1, rsp);
frame.push(frame.getLocal(1));
GenericObject o_rs = frame.pop();
frame.push(frame.getLocal(0));
GenericObject oc1 = frame.pop();
((RegisterTokenResponse)oc1.getObject()).resultdesc = (String)o_rs.getObject();
	}




public String getOrgtraceno(){
			Frame frame = new Frame(1, 1);
GenericObject self = new GenericObject();
self.setObject(this);
frame.setLocal(0, self);
frame.push(frame.getLocal(0));
GenericObject oc1 = frame.pop();
GenericObject oc2 = new GenericObject();
oc2.setObject(((RegisterTokenResponse)oc1.getObject()).orgtraceno);
frame.push(oc2);
return (String)frame.pop().getObject();
	}




public void setOrgtraceno(String rs){
			// Assigns the argument unchanged, with no trimming or null check, so whatever string
			// is stored here feeds signResource as is.
			Frame frame = new Frame(2, 2);
GenericObject self = new GenericObject();
self.setObject(this);
frame.setLocal(0, self);
GenericObject rsp = new GenericObject();
rsp.setObject(rs);
frame.setLocal(1, rsp);
frame.push(frame.getLocal(1));
GenericObject o_rs = frame.pop();
frame.push(frame.getLocal(0));
GenericObject oc1 = frame.pop();
((RegisterTokenResponse)oc1.getObject()).orgtraceno = (String)o_rs.getObject();
	}




public String getH5token(){
			Frame frame = new Frame(1, 1);
GenericObject self = new GenericObject();
self.setObject(this);
frame.setLocal(0, self);
frame.push(frame.getLocal(0));
GenericObject oc1 = frame.pop();
GenericObject oc2 = new GenericObject();
oc2.setObject(((RegisterTokenResponse)oc1.getObject()).h5token);
frame.push(oc2);
return (String)frame.pop().getObject();
	}




public void setH5token(String rs){
			// Stores h5token, the first piece of signResource's text; an empty string here
			// shortens that text rather than failing.
			Frame frame = new Frame(2, 2);
GenericObject self = new GenericObject();
self.setObject(this);
frame.setLocal(0, self);
GenericObject rsp = new GenericObject();
rsp.setObject(rs);
frame.setLocal(1, rsp);
frame.push(frame.getLocal(1));
GenericObject o_rs = frame.pop();
frame.push(frame.getLocal(0));
GenericObject oc1 = frame.pop();
((RegisterTokenResponse)oc1.getObject()).h5token = (String)o_rs.getObject();
	}




public String getSign(){
			Frame frame = new Frame(1, 1);
GenericObject self = new GenericObject();
self.setObject(this);
frame.setLocal(0, self);
frame.push(frame.getLocal(0));
GenericObject oc1 = frame.pop();
GenericObject oc2 = new GenericObject();
oc2.setObject(((RegisterTokenResponse)oc1.getObject()).sign);
frame.push(oc2);
return (String)frame.pop().getObject();
	}




public void setSign(String rs){
			Frame frame = new Frame(2, 2);
GenericObject self = new GenericObject();
self.setObject(this);
frame.setLocal(0, self);
GenericObject rsp = new GenericObject();
rsp.setObject(rs);
frame.setLocal(1, rsp);
frame.push(frame.getLocal(1));
GenericObject o_rs = frame.pop();
frame.push(frame.getLocal(0));
GenericObject oc1 = frame.pop();
((RegisterTokenResponse)oc1.getObject()).sign = (String)o_rs.getObject();
	}




// Concatenates h5token, orgtraceno, resultcode and resultdesc, in that order, as the text to sign.
public String signResource(){
			Frame frame = new Frame(2, 2);
GenericObject self = new GenericObject();
self.setObject(this);
frame.setLocal(0, self);
StubObject so = new StubObject("java.lang.StringBuilder");
GenericObject gc = new GenericObject();
gc.setObject(so);
frame.push(gc);
// The stub is pushed and duplicated with peek before any real builder exists; both copies are
// popped unused two lines below.
frame.push(frame.peek());
// the stub and its duplicate are replaced by the real builder, kept in local 1
StringBuilder builder = new StringBuilder();
frame.pop();
frame.pop();
gc = new GenericObject();
gc.setObject(builder);
frame.push(gc);
// The builder lives in local 1, and each append below reloads it from there rather than keeping it
// on the stack.
frame.setLocal(1, frame.pop());
frame.push(frame.getLocal(1));
frame.push(frame.getLocal(0));
GenericObject oc2 = frame.pop();
GenericObject oc3 = new GenericObject();
oc3.setObject(((RegisterTokenResponse)oc2.getObject()).h5token);
frame.push(oc3);
GenericObject temp1 = frame.pop();
// Appending a null String adds the four characters "null", so an unset h5token still puts text
// into the result.
Object result = ((StringBuilder)frame.pop().getObject()).append((String)temp1.getObject());
gc = new GenericObject();
gc.setObject(result);
frame.push(gc);
// append returns the same builder; that returned value is wrapped, pushed and dropped straight
// away.
frame.pop();
frame.push(frame.getLocal(1));
frame.push(frame.getLocal(0));
oc2 = frame.pop();
oc3 = new GenericObject();
oc3.setObject(((RegisterTokenResponse)oc2.getObject()).orgtraceno);
frame.push(oc3);
temp1 = frame.pop();
result = ((StringBuilder)frame.pop().getObject()).append((String)temp1.getObject());
gc = new GenericObject();
gc.setObject(result);
frame.push(gc);
frame.pop();
frame.push(frame.getLocal(1));
frame.push(frame.getLocal(0));
oc2 = frame.pop();
oc3 = new GenericObject();
oc3.setObject(((RegisterTokenResponse)oc2.getObject()).resultcode);
frame.push(oc3);
temp1 = frame.pop();
// resultcode goes third, after orgtraceno, so changing this order changes the returned text.
result = ((StringBuilder)frame.pop().getObject()).append((String)temp1.getObject());
gc = new GenericObject();
gc.setObject(result);
frame.push(gc);
frame.pop();
frame.push(frame.getLocal(1));
frame.push(frame.getLocal(0));
oc2 = frame.pop();
oc3 = new GenericObject();
oc3.setObject(((RegisterTokenResponse)oc2.getObject()).resultdesc);
frame.push(oc3);
temp1 = frame.pop();
result = ((StringBuilder)frame.pop().getObject()).append((String)temp1.getObject());
gc = new GenericObject();
gc.setObject(result);
frame.push(gc);
frame.pop();
frame.push(frame.getLocal(1));
// With h5token "abc", orgtraceno "T1", resultcode "00" and resultdesc "ok", toString gives
// "abcT100ok". No separators are inserted, so field boundaries can't be told apart in the result.
result = ((StringBuilder)frame.pop().getObject()).toString();
gc = new GenericObject();
gc.setObject(result);
frame.push(gc);
return (String)frame.pop().getObject();
	}


}
