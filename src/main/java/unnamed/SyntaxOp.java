package unnamed;

import java.io.IOException;

/**
 * A tagged value whose kind decides which fields can be used. Kind 1 uses A, kind 2 uses B, kind 3
 * uses C, D, E and F, kind 4 uses G, and kind 5 uses H. kind and limit are fixed at construction.
 */
public final class SyntaxOp {

    public final int kind;
    public final int limit;
    private int valueA;
    private int valueB;
    private int valueC;
    private int valueD;
    private int valueE;
    private int valueF;
    private int valueG;
    private int valueH;

    public SyntaxOp(int i, int j) {
        kind = i;
        limit = j;
    }

    /**
     * Every setter throws IOException and every getter throws IllegalStateException when kind does
     * not match. A wrong-kind write therefore never changes a field.
     */
    public final void setValueA(int i) throws IOException {
        if (kind != 1) {
            throw new IOException();
        } else {
            valueA = i;
            return;
        }
    }

    public final int getValueA()
            throws IllegalStateException {
        if (kind != 1) {
            throw new IllegalStateException();
        } else {
            return valueA;
        }
    }

    public final void setValueB(int i) throws IOException {
        if (kind != 2) {
            throw new IOException();
        } else {
            valueB = i;
            return;
        }
    }

    public final int getValueB()
            throws IllegalStateException {
        if (kind != 2) {
            throw new IllegalStateException();
        } else {
            return valueB;
        }
    }

    /**
     * Kind 3 is the only kind that carries several fields. C through F are read and written
     * independently.
     */
    public final void setValueC(int i) throws IOException {
        if (kind != 3) {
            throw new IOException();
        } else {
            valueC = i;
            return;
        }
    }

    public final int getValueC()
            throws IllegalStateException {
        if (kind != 3) {
            throw new IllegalStateException();
        } else {
            return valueC;
        }
    }

    public final void setValueD(int i) throws IOException {
        if (kind != 3) {
            throw new IOException();
        } else {
            valueD = i;
            return;
        }
    }

    public final int getValueD()
            throws IllegalStateException {
        if (kind != 3) {
            throw new IllegalStateException();
        } else {
            return valueD;
        }
    }

    public final void setValueE(int i) throws IOException {
        if (kind != 3) {
            throw new IOException();
        } else {
            valueE = i;
            return;
        }
    }

    public final int getValueE()
            throws IllegalStateException {
        if (kind != 3) {
            throw new IllegalStateException();
        } else {
            return valueE;
        }
    }

    public final void setValueF(int i) throws IOException {
        if (kind != 3) {
            throw new IOException();
        } else {
            valueF = i;
            return;
        }
    }

    public final int getValueF()
            throws IllegalStateException {
        if (kind != 3) {
            throw new IllegalStateException();
        } else {
            return valueF;
        }
    }

    public final void setValueG(int i) throws IOException {
        if (kind != 4) {
            throw new IOException();
        } else {
            valueG = i;
            return;
        }
    }

    public final int getValueG()
            throws IllegalStateException {
        if (kind != 4) {
            throw new IllegalStateException();
        } else {
            return valueG;
        }
    }

    public final void setValueH(int i) throws IOException {
        if (kind != 5) {
            throw new IOException();
        } else {
            valueH = i;
            return;
        }
    }

    public final int getValueH()
            throws IllegalStateException {
        if (kind != 5) {
            throw new IllegalStateException();
        } else {
            return valueH;
        }
    }
}
