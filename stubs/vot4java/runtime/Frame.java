package vot4java.runtime;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vot4java runtime's Frame: an operand stack and local slots for one method call.
 */
public class Frame {

    private final List<GenericObject> stack;

    private final GenericObject[] locals;

    public Frame(int maxStack, int maxLocals) {
        this.stack = new ArrayList<>(maxStack);
        this.locals = new GenericObject[maxLocals];
    }

    public void push(GenericObject value) {
        stack.add(value);
    }

    public GenericObject pop() {
        return stack.remove(stack.size() - 1);
    }

    public GenericObject peek() {
        return stack.get(stack.size() - 1);
    }

    public GenericObject getLocal(int index) {
        return locals[index];
    }

    public void setLocal(int index, GenericObject value) {
        locals[index] = value;
    }
}
