/*
 * Orders nodes by the last three characters of their serial numbers, read as a number. Serials
 * 17070726 and 17071015 compare as 726 and 15, so the second comes first. A serial shorter than
 * three characters, or one ending in non-digits, throws.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import java.util.Comparator;

import za.co.tellalix.bacs.net.mlm.Node;

public class MyComparitor implements Comparator<Node> {

  @Override
  public int compare(Node o1, Node o2) {
    String str1 = o1.getSerialNumber();
    String str2 = o2.getSerialNumber();
    String sub1 = str1.substring(str1.length() - 3);
    String sub2 = str2.substring(str2.length() - 3);
    long l1 = Long.parseLong(sub1);
    long l2 = Long.parseLong(sub2);

    if (l1 < l2)
      return -1;
    else if (l1 > l2)
      return 1;
    else
      return 0;
  }

}
