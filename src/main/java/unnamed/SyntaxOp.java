/*
 * Holds one op and guards every field by the kind fixed at construction: a setter used with
 * another kind throws IOException and a getter used with another kind throws
 * IllegalStateException, and the value stays unchanged. A field that was never set reads as 0.
 */
package unnamed;

import java.io.IOException;

/**
 * An op of the voice syntax, whose kind decides which fields can be used. Kind 1 uses clip, kind 2
 * constant, kind 3 comparison, result, bound and condition, kind 4 fallback, and kind 5 input.
 * kind and operand, the index of the op's first operand, are fixed at construction.
 */
public final class SyntaxOp {

    /**
     * Chooses which of the eight data fields can be read or written; it cannot change after
     * construction.
     */
    public final int kind;
    public final int operand;
    private int clip;
    private int constant;
    private int comparison;
    private int result;
    private int bound;
    private int condition;
    private int fallback;
    private int input;

    public SyntaxOp(int kind, int operand) {
        this.kind = kind;
        this.operand = operand;
    }

    /**
     * IOException is checked, so callers must handle a wrong-kind write, while the getters'
     * IllegalStateException is unchecked.
     */
    public final void setClip(int i) throws IOException {
        if (kind != 1) {
            throw new IOException();
        } else {
            clip = i;
            return;
        }
    }

    /**
     * A wrong-kind read throws IllegalStateException, which callers need not declare.
     */
    public final int getClip()
            throws IllegalStateException {
        if (kind != 1) {
            throw new IllegalStateException();
        } else {
            return clip;
        }
    }

    /**
     * Only kind 2 accepts constant.
     */
    public final void setConstant(int i) throws IOException {
        if (kind != 2) {
            throw new IOException();
        } else {
            constant = i;
            return;
        }
    }

    public final int getConstant()
            throws IllegalStateException {
        if (kind != 2) {
            throw new IllegalStateException();
        } else {
            return constant;
        }
    }

    /**
     * Kind 3 is the only kind that carries several fields. Its four fields are read and written
     * independently.
     */
    public final void setComparison(int i) throws IOException {
        if (kind != 3) {
            throw new IOException();
        } else {
            comparison = i;
            return;
        }
    }

    public final int getComparison()
            throws IllegalStateException {
        if (kind != 3) {
            throw new IllegalStateException();
        } else {
            return comparison;
        }
    }

    /**
     * result, like the other kind 3 fields, can be set in any order and overwritten.
     */
    public final void setResult(int i) throws IOException {
        if (kind != 3) {
            throw new IOException();
        } else {
            result = i;
            return;
        }
    }

    public final int getResult()
            throws IllegalStateException {
        if (kind != 3) {
            throw new IllegalStateException();
        } else {
            return result;
        }
    }

    public final void setBound(int i) throws IOException {
        if (kind != 3) {
            throw new IOException();
        } else {
            bound = i;
            return;
        }
    }

    public final int getBound()
            throws IllegalStateException {
        if (kind != 3) {
            throw new IllegalStateException();
        } else {
            return bound;
        }
    }

    public final void setCondition(int i) throws IOException {
        if (kind != 3) {
            throw new IOException();
        } else {
            condition = i;
            return;
        }
    }

    public final int getCondition()
            throws IllegalStateException {
        if (kind != 3) {
            throw new IllegalStateException();
        } else {
            return condition;
        }
    }

    /**
     * Only kind 4 accepts fallback.
     */
    public final void setFallback(int i) throws IOException {
        if (kind != 4) {
            throw new IOException();
        } else {
            fallback = i;
            return;
        }
    }

    public final int getFallback()
            throws IllegalStateException {
        if (kind != 4) {
            throw new IllegalStateException();
        } else {
            return fallback;
        }
    }

    /**
     * Only kind 5 accepts input; a kind outside 1 to 5 can set or get no field at all.
     */
    public final void setInput(int i) throws IOException {
        if (kind != 5) {
            throw new IOException();
        } else {
            input = i;
            return;
        }
    }

    public final int getInput()
            throws IllegalStateException {
        if (kind != 5) {
            throw new IllegalStateException();
        } else {
            return input;
        }
    }
}
