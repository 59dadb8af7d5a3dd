/*
 * Converts the XML file named by the first argument with the XSL file named by the second, writing
 * to standard output. Any exception prints its trace and exits with status 1.
 */
package DE.zenlara.followme.tests;

import DE.zenlara.followme.useraccess.XMLXSLconverter;

import java.io.FileInputStream;

class XMLtest
{
  public static void main(String[] args)
  {
    try
      {
        FileInputStream xml = new FileInputStream(args[0]);
        FileInputStream xsl = new FileInputStream(args[1]);

        new XMLXSLconverter("")
          .process(xml,xsl,System.out,"DE.zenlara.followme.useraccess.util.FollowMeHTML",null);

      } catch (Exception e) { e.printStackTrace(); System.exit(1);}
  }
}
