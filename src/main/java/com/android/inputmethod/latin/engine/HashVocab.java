/*
 * Maps each vocabulary string to its position in the list given to setData, through chained
 * buckets chosen by generateKey; find returns that position, or -1 when the string is absent.
 */
package com.android.inputmethod.latin.engine;

import java.util.ArrayList;

public class HashVocab {
    private static final int LENGTH = 50077;// số này là 1 số nguyên tố
    private Node []ValueMap = new Node[LENGTH];

    /**
     * Adds each char code times 743 to a start of 1 and reduces mod LENGTH at every step, so keys
     * fall in [0, LENGTH) and no int overflows; letter order is ignored, so "ab" and "ba" share a
     * bucket.
     */
    public static int generateKey(char[] chs) {
        int key = 1;
        for(int i=0; i<chs.length; i++) {
            key = (key+ chs[i]*743) % LENGTH;
        }
        return key;
    }

    public void setData(ArrayList<String> data) {
        char ch[];
        int key;
        for(int i=0; i<data.size(); i++) {
            ch=data.get(i).toCharArray();
            key=generateKey(ch);

            if(ValueMap[key] != null) {
                Node t=ValueMap[key];
                while (t.next != null) {
                    t=t.next;
                }
                // New entries go at the chain's tail, so for a duplicated string find returns its
                // first index.
                t.next=new Node(data.get(i), i, null);
            }
            else {
                ValueMap[key]=new Node(data.get(i), i, null);
            }
        }
    }

    public int find(String s) {
        char ch[]=s.toCharArray();
        int key=generateKey(ch);

        Node t = ValueMap[key];
        if(t != null) {
            // The loop stops at the last node, which is then checked after the loop.
            while (t.next != null) {
                if(t.value.equals(s)) {
                    return t.index;
                }
                t=t.next;
            }
            if(t.value.equals(s)) {
                    return t.index;
            }
        }
        return -1;
    }

    class Node {
        String value;
        int index;
        Node next;

        public Node(String v, int i, Node n) {
            value=v;
            index=i;
            next=n;
        }
    }
}
