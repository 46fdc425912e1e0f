/*
 * Holds two ints that can be changed in place, and prints them as "(first,second)".
 */
package jpdf.viewer;

class IntPair {
    int first,second;
    IntPair(int first,int second) {
	this.first=first;
	this.second=second;
    }
    public String toString() {
        return "(" + this.first + "," + this.second + ")";
    }
}
