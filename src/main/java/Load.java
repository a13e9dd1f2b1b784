/*
 * Loads rows into the database from two files. The first line of the SQL file is a statement
 * template with $$__$$ placeholders. Each line of the data file gives whitespace-separated values
 * for those placeholders, which makes one executed update per data line. The constructor gets a
 * connection named CAS from PoolManager before main calls load_file, and each query is printed
 * before it runs. Any exception is printed and ends the loop.
 */
import connectionpool.PoolManager;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.StringTokenizer;

    public class Load {
    PoolManager pm;
    CASConfig casconfig;
    ResultSet rset;
    Connection conn;

    public static void main(String[] args) {
        String sqlfile = args[0];
        String datafile = args[1];
Load l = new Load();
        l.load_file(sqlfile,datafile);
    }
    void load_file(String sqlfile,String datafile)
    {
        Statement stmt=null;
        String s,temp;

        /* Open all required files in read-mode. */
        try {
            FileInputStream sqlFis = new FileInputStream(sqlfile);
            DataInputStream sqlDis = new DataInputStream(sqlFis);
            // Only this first line is read, and every data line reuses it as the template.
            s=sqlDis.readLine();

            FileInputStream datafile_fis = new FileInputStream(datafile);
            DataInputStream datafile_dis = new DataInputStream(datafile_fis);
            temp=datafile_dis.readLine();

            while(temp!=null) {
                String str=s,st,query="";
                int begin=0,ending=0;
                StringTokenizer tkz = new StringTokenizer(temp);

                // replace each $$__$$ placeholder of the template with the next token of the data line
                while(tkz.hasMoreTokens()) {
                    // For example, the template values('$$__$$','$$__$$') with the data line "7
                    // abc" gives values('7','abc'). A value cannot hold spaces. If a line has more
                    // tokens than placeholders, indexOf returns -1, substring throws, and the load
                    // stops.
                    ending= str.indexOf("$$__$$",begin);
                    query=query+str.substring(begin,ending);
                    begin=ending+ "$$__$$".length();
                    st=tkz.nextToken();
                    query=query+st;
                }
                // Adds the template text after the last filled placeholder. If a line has fewer
                // tokens than placeholders, the unfilled $$__$$ markers stay in the query. An
                // empty line runs the whole template unchanged.
                query=query+str.substring(begin);
                System.out.println(query);
                // this will attempt to execute query //
                stmt = conn. createStatement();
                stmt.executeUpdate(query);

                temp=datafile_dis.readLine();
            }
        }
        catch(Exception e)
        {
            System.out.println(e);
       }
    }
    Load()
    {
        // If this fails, the exception is printed and the object is still built.
        try {
            pm = PoolManager.getInstance();
            casconfig = new CASConfig();
            conn = pm.getConnection("CAS");

        } catch (Exception e) {
            System.out.println("could not open jdbc connection"+e);}

    }
}
