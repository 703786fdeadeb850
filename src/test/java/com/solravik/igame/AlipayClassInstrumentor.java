package com.solravik.igame;

import org.objectweb.asm.tree.MethodNode;
import org.robolectric.internal.bytecode.ClassInstrumentor;
import org.robolectric.internal.bytecode.MutableClass;

/**
 * Robolectric's class instrumentor (a plugin, named in META-INF/services), for the served Alipay SDK:
 * R8 left its constructors (PayTask's, OpenAuthTask's...) keeping {@code this} on the operand stack
 * across the super() call. Robolectric splits each constructor at that call, which such code cannot
 * survive (ASM fails to compute its frames as the class loads), so these constructors are left whole
 * and only get Robolectric's init after super(), as Robolectric does for JaCoCo's.
 */
public class AlipayClassInstrumentor extends ClassInstrumentor {
    @Override
    protected void instrumentConstructor(MutableClass mutableClass, MethodNode method) {
        if (mutableClass.getName().startsWith("com.alipay.")) {
            addCallToRoboInit(mutableClass, method);
        } else {
            super.instrumentConstructor(mutableClass, method);
        }
    }
}
