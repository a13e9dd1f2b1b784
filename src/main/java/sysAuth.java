/*
 * Checks login credentials against database tables using a connection supplied by the caller,
 * which this code never closes. authCookie accepts a username/cookie pair only if exactly one
 * cur_sess row matches and its stored timestamp is within the timeout, then refreshes that
 * timestamp. authPassword hashes the password and requires exactly one matching row in the named
 * table.
 */
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class sysAuth { 

 private Connection myCom;
 private Statement stmt;
 private ResultSet rset;
 private long timeout;
 private String cookietabel;
 
  public sysAuth(Connection myCon) {
    try {
       cookietabel = "cur_sess";
       // Milliseconds, because it is added to a currentTimeMillis value: 100000 is 100 seconds.
       timeout = 100000;
       myCom = myCon;
       stmt  = myCom.createStatement(); 
    } catch (Exception e){
    }
  }
  public boolean authCookie(String username,String Cookie){
  
    try {
      int x =0; 
      long time=0;
        if(!username.equals("") && !Cookie.equals("")){
          PreparedStatement select = myCom.prepareStatement("select * from " + cookietabel + " where username = ? and cookie = ?");
          select.setString(1, username);
          select.setString(2, Cookie);
          rset = select.executeQuery();
          while (rset.next()){
            x++;
            // Column 3 holds the timestamp as a millisecond string; a non-numeric value makes
            // parseLong throw.
            time = Long.parseLong(rset.getString(3));
          }
          select.close();
          // Example: a stored time of 1,000,000 is accepted until the clock reaches 1,100,000.
          if(x == 1  && (time + timeout) > System.currentTimeMillis()){
            // Rewriting the timestamp makes the expiry slide forward with each successful check.
            PreparedStatement update = myCom.prepareStatement("update " + cookietabel + " set " + "timestamp = ? where username = ? and cookie = ?");
            update.setString(1, String.valueOf(System.currentTimeMillis()));
            update.setString(2, username);
            update.setString(3, Cookie);
            update.executeUpdate();
            update.close();
            return true;
          }
        } 
        return false;
    } catch (SQLException e) {
      return false;
    }
  }

  public boolean authPassword(String rootid, String password,String table){
    
    String passwd =  Encrypt.hash(password);
    try {
      
      PreparedStatement select = myCom.prepareStatement("select * from  "+table+"  where rootid = ? and password  = ? ");
      select.setString(1, rootid);
      select.setString(2, passwd);
      rset = select.executeQuery();
      int rows = 0;
      while (rset.next()){
        System.out.println(rset.getString(1));
        rows++;
      }
      select.close();
      // Zero matches and duplicate matches are both rejected.
      if( rows == 1){
        return true;
      }
      return false;
      
    } catch (SQLException e){
      System.out.println(e);
    } catch (Exception en) {
      System.out.println(en);
    }  
  
    return false;
  }
  
  
}
