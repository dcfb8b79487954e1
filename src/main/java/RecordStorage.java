/*
 * Keeps one text value in a MIDP record store, held in record 1 as a length-prefixed UTF string
 * and cached in a static field. open reads or creates that record, saveText writes it back and
 * refreshes the cache, and getText loads it on first use. The store handle and flags are static
 * state shared by all of these methods.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Класс для работы с файлами
 *  на основе MIDP записи
 * с файлом 
 */
final class RecordStorage { 
	static String text;
	static RecordStore store;
	/**
	 * Set at the end of open whenever no RecordStoreException escapes, so getText reads the store
	 * only once.
	 */
	static boolean opened = false;	

	private RecordStorage (){
	}
	
	/**
	 * Seeds an empty store with an encoded empty string so that record 1 exists for later
	 * setRecord calls; a failure closes the store.
	 */
	private final static void initRecord(){
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		DataOutputStream daOut =new DataOutputStream(bOut);
		
		try{
			byte[] rec;
			try{
				daOut.writeUTF("");
			
				rec =  bOut.toByteArray();
				daOut.close();
			}catch(IOException err){
				throw new RecordStoreException(); 
			}
			store.addRecord(rec, 0,rec.length);
			text = "";
		}catch(RecordStoreException err){
			close();
		}
	}
	
	final static void open(){
		try{
			// The true flag creates the store if absent, and the handle is reassigned even when
			// opened is already set, so saveText can reopen after close.
			store = RecordStore.openRecordStore("Flipper9",true); 
			if(opened){
				return;
			}
			if(store.getNumRecords() == 0) {
			    initRecord();
			}else{		
				byte[] rec; 
				if( (rec = store.getRecord(1))!=null){
					try{
						ByteArrayInputStream bIn = new ByteArrayInputStream(rec);					
						DataInputStream dIn = new DataInputStream(bIn); 
						text = dIn.readUTF();
						dIn.close();			 				
						if(text.equals("")){
							text = "";
							saveText(text);
						}
					}catch(IOException err){
					}
				}
			}
			opened = true;
			
		}catch(RecordStoreException err){

		}
	}
	
	final static void close(){
		if(store == null)
			return;
		
		try{
			store.closeRecordStore();
		}catch(RecordStoreException err){
		}
		
		store = null;
	}
	
	/**
	 * If the store is closed, this opens it just for the write and closes it again; the cached
	 * text is updated even when the write fails.
	 */
	final static void saveText(String text){
		try{
			byte[] rec;
			try{
            	ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            	DataOutputStream daOut = new DataOutputStream(bOut);
            	daOut.writeUTF(text);
		 		rec = bOut.toByteArray();
		 		daOut.close();	
			}catch(IOException err){
				throw new RecordStoreException(); 
			}			
			
			if(store == null){
				open();
				store.setRecord(1, rec, 0, rec.length);
				close();
			}else{
				store.setRecord(1, rec, 0, rec.length);
			}
		}catch(RecordStoreException err){
		}		
		RecordStorage.text = text;
	}
	
	final static String getText(){
		if(opened==false){
			open();
			close();
		}
		
		return text;
	}
}
