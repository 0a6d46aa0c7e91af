/**
 * Stores ints in an array that starts with 30 slots and grows by 30 when a push finds it full. pop
 * returns the newest value, get reads any index directly, and clear goes back to a fresh 30-slot
 * array. The constructor ignores its screen argument.
 */
public final class IntStack {
    private int[] data = new int[30];
    private int count = 0;
    public IntStack(MainScreen screen){    }

    public final void push(int i) {
        if(count > data.length-1){
            int alter[] = new int[data.length];
            System.arraycopy(data,0,alter,0,alter.length);
            data = null;
            data = new int[alter.length+30];
            System.arraycopy(alter,0,data,0,alter.length);
        }
        data[count] = i;
        count++;
    }

    public final int pop() {
        return data[--count];
    }

    public final int get(int i) {
        return data[i];
    }

    public final int size(){
        return count;
    }

    public final void clear(){
    count = 0;
    data = null;
    data = new int[30];
    }
}
