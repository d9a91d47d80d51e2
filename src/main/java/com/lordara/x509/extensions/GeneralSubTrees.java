package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.useful.DNSName;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNameInterface;
import com.lordara.asn1.useful.IPAddressName;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.RFC822Name;
import com.lordara.asn1.useful.URIName;

import java.util.ArrayList;

public class GeneralSubTrees implements Cloneable {

    ArrayList subTrees;

    public GeneralSubTrees() {
        subTrees = new ArrayList(4);
    }

    /**
     * The list is kept as given, without copying.
     */
    GeneralSubTrees(ArrayList generalTrees) {
        subTrees = generalTrees;
    }

    /**
     * Removes all redundant names in subTrees
     */
    private void removeRedundant() {

        // Each name is compared with every later name. Results 0 and 1 drop the current name i,
        // result 2 drops the later name j, and result 3 or any other result leaves both.
        for (int i = 0; i < subTrees.size(); i++) {

            // The general name to check for
            GeneralNameInterface gI_j = getGeneralNameInterface(i);

            // Search for any general names that are constrained by
            // the current general name. If it is found, remove it.
            boolean removeThis = false;
            for (int j = i + 1; j < subTrees.size(); j++) {
                int result =
                        gI_j.constrains(getGeneralNameInterface(j));

                switch (result) {

                    // same type: just skip this name
                    case 3:
                        continue;

                        // this one is equal (redundant with this one)
                    case 0:

                        // this subtree is narrow than (redundant with) this one
                    case 1:
                        removeThis = true;
                        break;

                        // this one can be removed
                    case 2:
                        // j is decremented because the removal shifts the next element into j.
                        subTrees.remove(j);
                        j--;
                        break;
                }

                if (removeThis)
                    break;
            }
            if (removeThis) {
                // i is decremented for the same reason after the current entry is dropped.
                subTrees.remove(i);
                i--;
            }
        }
    }

    /**
     * One subtree per name type (directory, RFC 822, URI, DNS, IP address), each with an empty
     * base, minimum 0 and no maximum.
     */
    public static GeneralSubTrees getWidestSubTrees() {
        GeneralSubTrees st = new GeneralSubTrees();

        // add all types

        st.add(new GeneralSubTree(new GeneralName(new Name()), 0, -1));
        st.add(new GeneralSubTree(new GeneralName(new RFC822Name("")), 0, -1));
        st.add(new GeneralSubTree(new GeneralName(new URIName("")), 0, -1));
        st.add(new GeneralSubTree(new GeneralName(new DNSName("")), 0, -1));
        st.add(new GeneralSubTree(new GeneralName(new IPAddressName
                ((byte[]) null)), 0, -1));

        return st;
    }

    public void add(GeneralSubTree generalSubTree) {
        subTrees.add(generalSubTree);
    }

    public void clear() {
        subTrees.clear();
    }

    @Override
    public Object clone() {
        // ArrayList.clone is shallow. The copy has its own list but shares the GeneralSubTree
        // objects.
        ArrayList arrayclone = (ArrayList) subTrees.clone();
        return new GeneralSubTrees(arrayclone);
    }

    public void decode(ASN1Decoder dec) {
        subTrees.clear();
        int next = dec.decodeSequenceOf();
        while (!dec.endOf(next)) {
            GeneralSubTree gst = new GeneralSubTree();
            gst.decode(dec);
            subTrees.add(gst);
        }
    }

    public void encode(ASN1Encoder enc) {
        int next = enc.encodeSequenceOf();
        for (int i = 0; i < subTrees.size(); i++)
            ((GeneralSubTree) subTrees.get(i)).encode(enc);
        enc.endOf(next);
    }

    public GeneralNameInterface getGeneralNameInterface(int index) {
        // Returns null if generalName at index is null.
        GeneralName generalName = getName(index);
        if (generalName == null)
            return null;
        else
            return generalName.getGeneralNameInterface();
    }

    public GeneralSubTree getGeneralSubTree(int index) {

        // Return null if index is not valid
        if (index < 0 || index > subTrees.size() - 1)
            return null;
        else
            return (GeneralSubTree) subTrees.get(index);
    }

    public GeneralName getName(int index) {
        // Return null if there is no general subtree at index in subTrees
        GeneralName generalname = null;

        if (index < 0 || index > subTrees.size() - 1)
            return generalname;
        else {
            GeneralSubTree generalSubtree =
                    (GeneralSubTree) subTrees.get(index);

            // Check index referenced a valid GeneralSubtree
            if (generalSubtree != null)
                generalname = generalSubtree.getName();

            return generalname;
        }
    }

    /**
     * Computes the intersection of subTrees with otherSubTrees and
     * returns the result.  The intersection of subTrees and otherSubTrees
     * has the narrowest constraints of both.
     */
    public GeneralSubTrees intersect(GeneralSubTrees otherSubTrees) {

        // Nothing to intersect with: return a copy of this
        if (otherSubTrees == null || subTrees.size() == 0 ||
                otherSubTrees.size() == 0)
            return (GeneralSubTrees) this.clone();

        GeneralSubTrees intersection = new GeneralSubTrees();

        // Remove any reduntant subtrees in this
        // Remove any reduntant subtrees in otherSubTrees
        removeRedundant();
        otherSubTrees.removeRedundant();

        // Working copies
        GeneralSubTrees smallSubTree = (GeneralSubTrees) this.clone();
        GeneralSubTrees largeSubTree = (GeneralSubTrees) otherSubTrees.clone();

        for (int i = 0; i < smallSubTree.size(); i++) {

            // General Subtree at index i
            GeneralSubTree generalSubTree1 = smallSubTree.getGeneralSubTree(i);
            GeneralNameInterface gI_1 = generalSubTree1.getName().getGeneralNameInterface();
            boolean mergeGeneralName = false;

            // look for any general names in defined type
            for (int j = 0; j < largeSubTree.size(); j++) {

                GeneralSubTree generalSubTree2 = largeSubTree.getGeneralSubTree(j);
                // Each entry of this is tested against every entry of the other set, so one entry
                // can add several subtrees to the result. With result 3 the name counts as merged,
                // but nothing is added for that pair.
                int result = gI_1.constrains
                        (generalSubTree2.getName().getGeneralNameInterface());

                switch (result) {
                    // different type
                    case -1:
                        continue;

                    // same type
                    case 3:
                        mergeGeneralName = true;
                        break;

                    case 0:
                    case 1:
                        // gI_1 is narrow than generalSubTree2
                        mergeGeneralName = true;
                        intersection.add(generalSubTree1);
                        break;

                    case 2:
                        // generalSubTree2 is narrow than gI_1
                        mergeGeneralName = true;
                        intersection.add(generalSubTree2);
                }
            }
            // A name with no same-type counterpart in the other set passes into the result
            // unchanged.
            if (!mergeGeneralName)
                intersection.add(generalSubTree1);
        }
        return intersection;
    }

    public boolean isEmpty() {
        return (subTrees.size() == 0);
    }


    public void remove(int index) {
        subTrees.remove(index);
    }

    public void remove(GeneralSubTree subTree) {
        subTrees.remove(subTree);
    }

    public int size() {
        return subTrees.size();
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer(80);
        toString(buffer, 1);
        return new String(buffer);
    }

    public void toString(StringBuffer buffer, int indent) {
        for (int i = 0; i < subTrees.size(); i++)
            ((GeneralSubTree) subTrees.get(i)).toString(buffer, indent);
    }

    /**
     * Adds the subtrees of otherSubTrees to subTrees and removes
     * redundant entries.
     */
    public void union(GeneralSubTrees otherSubTrees) {

        if (otherSubTrees != null) {

            // Entries are shared, not copied. Redundant ones are pruned afterwards by
            // removeRedundant.
            for (int i = 0; i < otherSubTrees.size(); i++)
                (subTrees).add(otherSubTrees.getGeneralSubTree(i));

            removeRedundant();
        }
    }
}
