/*
 * Keeps a progress number as a UTF string record in the MIDP record store "BloodAndSweat".
 * storeProgress opens the store into the shared static rs and either writes the first record or,
 * when a stored value is lower, deletes the whole store and calls writeRecord to start a fresh
 * one-record store. writeRecord opens, appends and closes on its own. readSavedValue opens its own
 * handle and returns the last record's text, or "0" when there is none.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SaveData{
    private static RecordStore rs;
    
    // Writes progress if nothing is stored yet; replaces the store when a stored value is lower.
    public static final void storeProgress(int progress){
        int size = 0;
        try{
            rs = RecordStore.openRecordStore("BloodAndSweat", true);
            size = rs.getNumRecords();
        } catch(Exception ex){ex.printStackTrace();}
        
        // size stays 0 if opening fails, so that case also goes to writeRecord.
        if(size == 0){
            writeRecord(progress);
        }else{
            RecordEnumeration re = null;
            try{
                re = rs.enumerateRecords(null, null, true);
            } catch(Exception ex){ex.printStackTrace();}
            while(re.hasNextElement()){
                String recordString = null;  
                try{
                    byte[] rd = re.nextRecord(); 
                    ByteArrayInputStream bais = new ByteArrayInputStream(rd);  
                    DataInputStream dis = new DataInputStream(bais);  
                    recordString = dis.readUTF();  
                }catch(Exception ex){ex.printStackTrace();}
                
                // Compares numerically: stored "5" with progress 7 replaces the store, while
                // progress 3 leaves it unchanged and the loop ends.
                if(Integer.parseInt(recordString) < progress){
                    try{
                        // MIDP refuses to delete a record store that is still open, so this close
                        // must come first.
                        rs.closeRecordStore();
                    }catch(Exception ex){ex.printStackTrace();}
                    
                    try{
                        RecordStore.deleteRecordStore("BloodAndSweat");
                    }catch(Exception ex){ex.printStackTrace();}
                    
                    // writeRecord reopens with create set to true, so the new store holds only
                    // this value.
                    writeRecord(progress);
                    return;
                }
            }
        }
        
        try{
            rs.closeRecordStore();
        }catch(Exception ex){ex.printStackTrace();}
    }
    
    /**
     * Appends without checking existing records, so a direct call adds a further record.
     */
    public static final void writeRecord(int progress){
        try{
            rs = RecordStore.openRecordStore("BloodAndSweat", true);
        }catch(Exception ex){ex.printStackTrace();}
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        
        try{
            // writeUTF adds a two-byte length prefix that the readUTF calls rely on.
            dos.writeUTF(String.valueOf(progress));
        } catch(IOException ex){ex.printStackTrace();}
        
        byte[] s = baos.toByteArray();
        
        try{
            rs.addRecord(s, 0, s.length);
        } catch(Exception ex){ex.printStackTrace();}
        
        try{
            rs.closeRecordStore();
        } catch(Exception ex){ex.printStackTrace();}
    }
    
    public static final String readSavedValue(){
        // This local handle shadows the static rs, leaving the shared field untouched.
        RecordStore rs = null;
        try{
            rs = RecordStore.openRecordStore("BloodAndSweat", true);
        } catch(Exception ex){ex.printStackTrace();}
        
        RecordEnumeration re = null;
        try{
            re = rs.enumerateRecords(null, null, true);
        } catch(Exception ex){ex.printStackTrace();}
        String result = null;
        
        while(re.hasNextElement()){
            String recordString = null;  
            try{
                byte[] rd = re.nextRecord(); 
                ByteArrayInputStream bais = new ByteArrayInputStream(rd);  
                DataInputStream dis = new DataInputStream(bais);  
                recordString = dis.readUTF();  
            }catch(Exception ex){ex.printStackTrace();}
            // Each pass overwrites result, so the last record in enumeration order wins; no
            // comparator sets that order.
            result = recordString;
        }
        
        try{
            rs.closeRecordStore();
        }catch(Exception ex){ex.printStackTrace();}
        
        if(result == null) return String.valueOf(0);
        else return result;
    }
}
