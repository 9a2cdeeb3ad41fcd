/*
 * Keeps the CRM client's local SQLite copy of customers, contacts, follow-up records, attachments
 * and follow-up/attachment links, and moves that data to and from the network layer. Screen
 * methods take an open SQLiteDatabase, build SQL text, and copy cursor columns into entity objects
 * by case-insensitive column name. Download methods walk the key/value maps of a JSonDataEntity
 * and insert one row per map. Upload methods open and close their own connection on m_DbName, pack
 * rows into lowercase-keyed maps grouped by the row's status column, call Const.NETMSGDAL, and
 * keep its reply in dataEntity. Customer and follow-up listings leave out customers whose status
 * is '3'.
 */
package kingdee.kis.crm.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gzit.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kingdee.kis.crm.R;
import kingdee.kis.crm.api.CommonUtil;
import kingdee.kis.crm.api.Const;
import kingdee.kis.crm.entity.AttachItemCommon;
import kingdee.kis.crm.entity.ContactItemCommon;
import kingdee.kis.crm.entity.CustomerItemCommon;
import kingdee.kis.crm.entity.FollowupItemCommon;
import kingdee.kis.crm.entity.JSonDataEntity;
import kingdee.kis.crm.entity.JSonDataItemValueEntity;
import kingdee.kis.crm.entity.PhoneContactItemCommon;

/**
 * 数据库操作类
 */
public class DataBaseDAL {
	/**
	 * Path shared by initiaDataBase, deleteDataBase and openDB; it starts at Const.DB_FILE_PATH.
	 */
	private String        m_DbName      = Const.DB_FILE_PATH;
	/**
	 * Reply entity copied from Const.NETMSGDAL after an upload call; null until the first upload
	 * gets that far, replaced by each later one, and read back through getJSonDataEntity.
	 */
	JSonDataEntity dataEntity;
	
	/**
	 * Only later calls see the new path; a SQLiteDatabase already returned by openDB stays bound
	 * to the file it opened.
	 */
	public void setDataBaseName(String dbFileName){
		m_DbName=dbFileName;
	}
	
	/**
	 * 初始化数据库
	 * @param context
	 */
	public void initiaDataBase(Context context){
			// An existing file at the path is removed first, so the database bundled as the raw
			// resource custdata replaces the local one and every local row is lost.
			File file = new File(m_DbName);
			if(file.exists()){
				deleteDataBase();
			}
	        try {
	            // Any exception from opening the resource, copying or closing is caught and
	            // dropped, so the method returns normally whether or not the copy succeeded.
	            InputStream in   = context.getResources().openRawResource(R.raw.custdata);
	            CommonUtil.copyFile(in, m_DbName);
	            in.close();
	       } catch (Exception e) {
	    	   
	       }
	}
	
	/**
	 * 删除数据库
	 */
	public void deleteDataBase(){
		// Failure is only written to the debug log; the caller gets no signal that the file is
		// still there.
		try{
			CommonUtil.deleteFile(m_DbName);
		}
		catch(Exception e)
		{
			Log.d("deleteDataBase", "删除DB失败！");
		}
	}
	
	/**
	 * Gives the reply kept by the most recent upload method that reached the network call, or null
	 * if none has.
	 */
	public JSonDataEntity getJSonDataEntity(){
		return dataEntity;
	}
	
	/**
	 * 打开数据库
	 * @return 返回数据库操作对象
	 */
	public SQLiteDatabase openDB(){
		// Each call opens a new connection, creating an empty database when no file exists at
		// m_DbName. The caller owns it and must close it; the query and update methods that take a
		// SQLiteDatabase never close it.
		return SQLiteDatabase.openOrCreateDatabase(m_DbName, null);
	}
	
	/**
	 * 根据客户名称或者联系人名称获取客户总条数
	 * @param sqliteDB 数据库操作对象
	 * @param custNameOrcontName 客户名称或者联系人名称
	 * @return 返回符合条件的客户总条数
	 */
	public int getCustomerInforsCount(SQLiteDatabase sqliteDB,String custNameOrcontName){
		// The %s slot receives the keyword condition below; customers with Status '3' are never
		// counted.
		String sqltxt="select count(*) from tBase_Customer as cust " + 
		    " where  %s and cust.Status <> '3' ";
		int recordCount=0;
		// " 1=1 " keeps the where clause valid when no keyword is given, so every customer not in
		// status '3' is counted.
		String sqlCondition = " 1=1 ";
		if(!StringUtils.isBlank(custNameOrcontName))
		{
		 	// The keyword matches the customer's name, helpcode or py, or any non-'3' contact of
		 	// the customer by Name. The fragment returned by CommonUtil.dealQueryCondition is
		 	// appended after each column name. getCustomerInforsToShow builds the same condition;
		 	// the two must stay alike for the count to match the list.
		 	sqlCondition = " (name " + CommonUtil.dealQueryCondition(custNameOrcontName)+
								" or helpcode " + CommonUtil.dealQueryCondition(custNameOrcontName)+
								" or py " + CommonUtil.dealQueryCondition(custNameOrcontName)+
								" or code in (select custcode from  tBase_Contact where Name "+
								CommonUtil.dealQueryCondition(custNameOrcontName)+ " and Status <> '3')) ";
		}
		sqltxt=String.format(sqltxt, sqlCondition);	
		// No bind arguments are passed; every value is already inside the SQL text, and a count
		// query returns one row.
		Cursor curObj = sqliteDB.rawQuery(sqltxt, null);
		if(curObj.moveToNext()){
			recordCount=curObj.getInt(0);
		}
		curObj.close();
		return recordCount;
	}
	
	/**
	 * 根据客户代码获取跟进记录总条数
	 * @param sqliteDB 数据库操作对象
	 * @param custCode 客户代码
	 * @return 返回符合条件的跟进记录总条数
	 */
	public int getFollowInforsCount(SQLiteDatabase sqliteDB,String custCode){
		// Unlike getFollowupInforsCount, follow-up rows are counted whatever their status.
		String sqltxt="select count(*) from trelated_customerfollowup " + 
		    " where  %s ";
		int recordCount=0;
		// " 1<>1 " matches nothing, so a blank custCode yields 0 instead of counting every
		// follow-up.
		String sqlCondition = " 1<>1 ";
		String[] selectionArgs = null;
		if(!StringUtils.isBlank(custCode))
		{
		 	// The code is bound through the ? placeholder rather than spliced into the text.
		 	sqlCondition = " customercode = ?";
		 	selectionArgs = new String[] { custCode };
		}
		sqltxt=String.format(sqltxt, sqlCondition);		
		Cursor curObj = sqliteDB.rawQuery(sqltxt, selectionArgs);
		if(curObj.moveToNext()){
			recordCount=curObj.getInt(0);
		}
		curObj.close();
		return recordCount;
	}
	
	/**
	 * 获取跟进动态记录总条数
	 * @param sqliteDB 数据库操作对象
	 * @param CustNameOrContNameOrFMsg 按客户名称或联系人名称或者跟进信息关键字过滤跟进动态
	 * @return 返回符合条件的跟进动态总条数
	 */
	public int getFollowupInforsCount(SQLiteDatabase sqliteDB,String CustNameOrContNameOrFMsg){
		// Counts follow-ups whose own status is not '3'; the keyword test is applied on top.
		String sqltxt="select count(*) from trelated_customerfollowup f " + 
		    " where %s and f.status <> '3' ";
		int recordCount=0;
		String sqlCondition = " 1=1 ";
		if(!StringUtils.isBlank(CustNameOrContNameOrFMsg))
		{
		 	// The keyword matches the follow-up text, the name of a non-'3' customer, or the name
		 	// of a non-'3' contact. getFollowupInforToShow also searches helpcode and py, so a
		 	// keyword found only there is counted differently by the two methods.
		 	sqlCondition = " (f.msgtext " +  CommonUtil.dealQueryCondition(CustNameOrContNameOrFMsg) + 
					" or f.customercode in  (select code from tBase_Customer where status <> '3' and name " +
					CommonUtil.dealQueryCondition(CustNameOrContNameOrFMsg) + 
					") or f.customercode in ( select custcode from tbase_contact where status <> '3' and name " +
					CommonUtil.dealQueryCondition(CustNameOrContNameOrFMsg) + ") )";
		}
		sqltxt=String.format(sqltxt, sqlCondition);		
		Cursor curObj = sqliteDB.rawQuery(sqltxt, null);
		if(curObj.moveToNext()){
			recordCount=curObj.getInt(0);
		}
		curObj.close();
		return recordCount;
	}
	
	/**
	 * 根据查询条件获取客户列表
	 * @param sqliteDB 数据库操作对象
	 * @param custNameOrcontName 客户名称或者联系人名称
	 * @param pageIndex 分页码
	 * @return 返回客户列表
	 */
	public List<CustomerItemCommon> getCustomerInforsToShow(SQLiteDatabase sqliteDB,String custNameOrcontName,int pageIndex){
		// Whatever CommonUtil.PageSqlCondition returns for pageIndex is appended as-is after the
		// order by clause.
		String limitStr = CommonUtil.PageSqlCondition(pageIndex);
		// Computed columns: logoname is the attachment fname for logoid (blank codes skipped),
		// fdate is the latest follow-up date, count is how many follow-ups have a non-null status.
		// Rows sort by mark, then latest follow-up, then updatetime, all descending, then
		// helpcode.
		String sqltxt="select code,name,tel,logoid,mark, (select fname from tbase_attachment where code = logoid and code <> '') as logoname, (select max(fdate) from trelated_customerFollowup where customercode = cust.code) as fdate," + 
						"\t(select count(status) from trelated_customerFollowup where customercode = cust.code) as count  from tBase_Customer as cust " + 
						" where  %s and cust.Status <> '3' order by mark desc,fdate desc,updatetime desc,helpcode asc ";
		List<CustomerItemCommon> listData = new ArrayList<CustomerItemCommon>();
		StringBuilder sqlCondition = new StringBuilder();
		if(!StringUtils.isBlank(custNameOrcontName))
		{
		 	sqlCondition.append(" (name " + CommonUtil.dealQueryCondition(custNameOrcontName));
		 	sqlCondition.append(" or helpcode " + CommonUtil.dealQueryCondition(custNameOrcontName));
		 	sqlCondition.append(" or py " + CommonUtil.dealQueryCondition(custNameOrcontName));
		 	sqlCondition.append(" or code in (select custcode from tBase_Contact where Name " +
		 			CommonUtil.dealQueryCondition(custNameOrcontName) + " and Status <> '3'))");
		}
		else
		{
			sqlCondition.append(" 1=1 ");
		}
		// The paging text is added after String.format fills the single %s slot.
		sqltxt=String.format(sqltxt, sqlCondition.toString()) + limitStr;
		Cursor curObj = sqliteDB.rawQuery(sqltxt, null);
		int colnum=0;
		if (curObj!=null) {
			colnum=curObj.getColumnCount();
		}
		// Each cursor row becomes a new CustomerItemCommon; columns are matched by name, so
		// reordering the select list does not change the mapping, and every value is read as a
		// string.
		while(curObj.moveToNext()){
			CustomerItemCommon itemCommon=new CustomerItemCommon();
			for(int i=0;i<colnum;i++){
				String strColName=curObj.getColumnName(i);
				
				if(strColName.equalsIgnoreCase("code")){
					itemCommon.setCustCode(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("name")){
					itemCommon.setCustName(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("tel")){
					itemCommon.setCustPhone(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("logoid")){
					itemCommon.setCustImageID(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("logoname")){
					itemCommon.setCustPicFileName(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("fdate")){
					itemCommon.setFollowDate(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("count")){
					itemCommon.setFollowupCount(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("mark")){
					itemCommon.setCustMark(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("helpcode")){
					itemCommon.setCustHelpCode(curObj.getString(i));
				}
			}
			listData.add(itemCommon);
		}
		curObj.close();
		return listData;
	}
	
	/**
	 * 返回关键词过滤的跟进记录的各个分组条数
	 * @param sqliteDB 数据库操作对象
	 * @param CustNameOrContNameOrFMsg 按客户名称或联系人名称或者跟进信息关键字过滤跟进动态
	 * @return 返回int类型数组，下标0，1，2分别对应”今天，昨天，更早以前“记录条数
	 */
	public int[] getFollowupGroupInfor(SQLiteDatabase sqliteDB,String CustNameOrContNameOrFMsg){
		// Index 0 holds today's count, 1 yesterday's, 2 the earlier one; a bucket with no returned
		// row keeps its initial 0.
		int[] groupCountInfor=new int[3];
		// Calendar.add changes tempDate in place, so the second -1 step lands two days back. For
		// today T, yesterday Y and the day before Z, the bounds are "T 00:00:00", "Y 00:00:00" to
		// "Y 23:59:59", and "Z 23:59:59".
		Calendar tempDate = Calendar.getInstance();
		String todayDate = Const.DEFAULT_DATE_FORMAT.format(tempDate.getTime());
		todayDate += " 00:00:00";
		tempDate.add(Calendar.DATE, -1);
		String tempYesterdayDate = Const.DEFAULT_DATE_FORMAT.format(tempDate.getTime());
		String yesterdayBeginDate = tempYesterdayDate + " 00:00:00";
		String yesterdayEndDate = tempYesterdayDate + " 23:59:59";
		// Must run after yesterday's strings are built, since it moves the same calendar one more
		// day back.
		tempDate.add(Calendar.DATE, -1);
		String daysagoDate = Const.DEFAULT_DATE_FORMAT.format(tempDate.getTime());
		daysagoDate += " 23:59:59";
		
		// Same keyword columns as getFollowupInforsCount; the blank case keeps " 1=1 " so the
		// templates stay valid.
		String sqlCondition = " 1=1 ";
		if(!StringUtils.isBlank(CustNameOrContNameOrFMsg))
		{
			sqlCondition = " (f.msgtext " +  CommonUtil.dealQueryCondition(CustNameOrContNameOrFMsg) + 
					" or f.customercode in  (select code from tBase_Customer where status <> '3' and name " +
					CommonUtil.dealQueryCondition(CustNameOrContNameOrFMsg) + 
					" ) or f.customercode in ( select custcode from tbase_contact where status <> '3' and name " +
					CommonUtil.dealQueryCondition(CustNameOrContNameOrFMsg) + " ) )"; 
			
		}
		// The bounds are compared as text, so buckets only come out right when fdate is stored in
		// the same date-time text form as Const.DEFAULT_DATE_FORMAT plus the time part.
		String todayCondition = " f.fdate >= '" + todayDate + "'";
		// The tags "a", "b" and "c" serve both as the subquery alias and as the tablename value
		// read back below to route each count.
		String todaySql = createGetFollowupGroupInforSql(sqlCondition, todayCondition, "a");
		
		String yesterdayCondition = " f.fdate >= '" + yesterdayBeginDate + "' and f.fdate <= '" + yesterdayEndDate + "'";
		String yesterdaySql = createGetFollowupGroupInforSql(sqlCondition, yesterdayCondition, "b");
		
		String daysagoDateCondition = " f.fdate <= '" + daysagoDate + "'";
		String daysagoSql = createGetFollowupGroupInforSql(sqlCondition, daysagoDateCondition, "c");
		
		// Each of the three selects returns one row carrying a distinct tablename, so union keeps
		// all three.
		StringBuilder totalSqlTxt=new StringBuilder();
		totalSqlTxt.append("select * from (");
		totalSqlTxt.append(todaySql);
		totalSqlTxt.append(" union ");
		totalSqlTxt.append(yesterdaySql);
		totalSqlTxt.append(" union ");
		totalSqlTxt.append(daysagoSql);
		totalSqlTxt.append(") as temp");
		String tableName = "";
		int fcount = 0;
		String sqltxt = totalSqlTxt.toString();
		Cursor curObj = sqliteDB.rawQuery(sqltxt, null);
		if (curObj!=null) {
			int colnum=curObj.getColumnCount();
			// Columns are read by name, then the row's tag picks the slot; rows ("a",2) and
			// ("c",5) give {2,0,5}.
			while(curObj.moveToNext()){
				
				for(int i=0;i<colnum;i++){
					String strColName=curObj.getColumnName(i);
					if(strColName.equalsIgnoreCase("tablename")){
						tableName = curObj.getString(i);
					}
					else if(strColName.equalsIgnoreCase("fcount")){
						fcount = curObj.getInt(i);
					}
				}
				if(tableName.equals("a")){
					groupCountInfor[0]=fcount;
				}
				if(tableName.equals("b")){
					groupCountInfor[1]=fcount;
				}
				if(tableName.equals("c")){
					groupCountInfor[2]=fcount;
				}
			}
			curObj.close();
			return groupCountInfor;
		} else {
			return groupCountInfor;
		}
	}
	
	/**
	 * 创建分组查询语句，把按条件过滤的跟进记录进行按分组查询出来并给定分组表名
	 * @param condtionStr 查询条件
	 * @param dateStr 按相关日期查询条件
	 * @param tableName 为每个分组结果自定义一个表名
	 * @return 返回查询SQL语句
	 */
	String createGetFollowupGroupInforSql(String condtionStr,String dateStr,String tableName)
	{
		// Joins follow-ups to customers not in status 3, applies the keyword and date conditions,
		// then groups by customer name, so count(*) counts distinct names, not follow-ups. Three
		// follow-ups for one customer and one for another on the same day give fcount 2; two
		// customers with the same name count once.
		String sqltxt=" select '" + tableName + "' as tablename,count(*) as fcount "
					+ " from (select * from trelated_customerfollowup as f, "
					+ " tbase_customer as b where f.customercode  in (select code from tbase_customer where status <> 3) "
					+ " and f.customercode = b.code and %s  and  %s group by b.name order by f.fdate desc,b.Mark desc,f.qdate desc) as " + tableName;
		// The first %s takes the keyword condition and the second the date condition; both must
		// refer to the follow-up table through alias f.
		return String.format(sqltxt, condtionStr,dateStr);
	}
	
	/**
	 * 创建获取跟进记录的查询语句，按条件过滤并查询跟进记录
	 * @param condtionStr 查询条件
	 * @param dateStr 相关日期查询条件
	 * @param tableName 分组后的表名称
	 * @return 返回查询的SQL语句
	 */
	String createGetFollowupInforSql(String condtionStr,String dateStr,String tableName)
	{
		// Same join and grouping as createGetFollowupGroupInforSql, but returns the rows: customer
		// columns renamed with a cust prefix, logoname, followcount (all follow-ups of that
		// customer, any date) and every f column. With no aggregate, which follow-up of each
		// name's group SQLite keeps is not fixed by the inner order by.
		String sqltxt=" select *from (select b.name as custname,b.code as custcode,b.Mark as custmark,b.addr as custaddr, (select fname from tbase_attachment where code= b.logoid) as logoname, (select count(status) from trelated_customerFollowup where customercode =  b.code) " + 
					" as followcount,f.* from trelated_customerfollowup as f, "
					+ " tbase_customer as b where f.customercode  in (select code from tbase_customer where status <> 3) "
					+ " and f.customercode = b.code and %s  and  %s group by b.name order by f.fdate desc,b.Mark desc,f.qdate desc) as " + tableName;
		// condtionStr fills the first %s and dateStr the second, matching the order in the
		// template.
		return String.format(sqltxt, condtionStr, dateStr);
	}
	
	/**
	 * 获取关键词过滤后的跟进记录集合
	 * @param sqliteDB 数据库操作对象
	 * @param CustNameOrContNameOrFMsg 按客户名称或联系人名称或者跟进信息关键字过滤跟进动态
	 * @param pageIndex 分页码
	 * @return 返回跟进记录集合
	 */
	public List<FollowupItemCommon> getFollowupInforToShow(SQLiteDatabase sqliteDB,String CustNameOrContNameOrFMsg,int pageIndex){
		// Paging is applied to the merged three-bucket result, after the outer order by.
		String limitStr = CommonUtil.PageSqlCondition(pageIndex);
		List<FollowupItemCommon> followupItemCommons=new ArrayList<FollowupItemCommon>();
		Calendar tempDate = Calendar.getInstance();
		String todayDate = Const.DEFAULT_DATE_FORMAT.format(tempDate.getTime());
		todayDate += " 00:00:00";
		tempDate.add(Calendar.DATE, -1);
		String tempYesterdayDate = Const.DEFAULT_DATE_FORMAT.format(tempDate.getTime());
		String yesterdayBeginDate = tempYesterdayDate + " 00:00:00";
		String yesterdayEndDate = tempYesterdayDate + " 23:59:59";
		tempDate.add(Calendar.DATE, -1);
		String daysagoDate = Const.DEFAULT_DATE_FORMAT.format(tempDate.getTime());
		daysagoDate += " 23:59:59";
		
		// The keyword matches the follow-up text, or a non-'3' customer by name, helpcode or py,
		// or a non-'3' contact by name, helpcode or py; the outer parentheses keep the or terms
		// together when the template adds "and".
		StringBuilder sqlCondition = new StringBuilder();
		if(!StringUtils.isBlank(CustNameOrContNameOrFMsg))
		{
			sqlCondition.append("(");
			sqlCondition.append(" f.msgtext " +  CommonUtil.dealQueryCondition(CustNameOrContNameOrFMsg));
			sqlCondition.append(" or f.customercode in ");
			sqlCondition.append(" (select code from tBase_Customer where status <> '3' and " );
			sqlCondition.append(" ( name " +  CommonUtil.dealQueryCondition(CustNameOrContNameOrFMsg));
			sqlCondition.append(" or helpcode " +  CommonUtil.dealQueryCondition(CustNameOrContNameOrFMsg));
			sqlCondition.append(" or py " +  CommonUtil.dealQueryCondition(CustNameOrContNameOrFMsg) + " ) ) ");
			sqlCondition.append(" or f.customercode in ");
			sqlCondition.append(" ( select custcode from tbase_contact where status <> '3' and ");
			sqlCondition.append(" ( name " +  CommonUtil.dealQueryCondition(CustNameOrContNameOrFMsg));
			sqlCondition.append(" or helpcode " +  CommonUtil.dealQueryCondition(CustNameOrContNameOrFMsg));
			sqlCondition.append(" or py " +  CommonUtil.dealQueryCondition(CustNameOrContNameOrFMsg) + " ) ) ");
			sqlCondition.append(")");
		}
		else
		{
			sqlCondition.append(" 1=1 ");
		}
		// Bucket bounds are built exactly as in getFollowupGroupInfor; keep the two in step or
		// group counts stop matching the listed rows.
		String todayCondition = " f.fdate >= '" + todayDate + "'";
		String todaySql = createGetFollowupInforSql(sqlCondition.toString(), todayCondition, "a");
		
		String yesterdayCondition = " f.fdate >= '" + yesterdayBeginDate + "' and f.fdate <= '" + yesterdayEndDate + "'";
		String yesterdaySql = createGetFollowupInforSql(sqlCondition.toString(), yesterdayCondition, "b");
		
		String daysagoDateCondition = " f.fdate <= '" + daysagoDate + "'";
		String daysagoSql = createGetFollowupInforSql(sqlCondition.toString(), daysagoDateCondition, "c");
		
		// Each bucket subquery already holds at most one row per customer name, so a customer can
		// show up once per bucket.
		StringBuilder totalSqlTxt=new StringBuilder();
		totalSqlTxt.append("select * from (");
		totalSqlTxt.append(todaySql);
		totalSqlTxt.append(" union ");
		totalSqlTxt.append(yesterdaySql);
		totalSqlTxt.append(" union ");
		totalSqlTxt.append(daysagoSql);
		totalSqlTxt.append(" ) as temp ");
		// Sorting by fdate descending puts today's bucket first; ties fall back to customer mark,
		// qdate and customer name.
		totalSqlTxt.append(" order by fdate desc,custmark desc,qdate desc,custname desc ");
		totalSqlTxt.append(limitStr);
		
		String sqltxt = totalSqlTxt.toString();
		Cursor curObj = sqliteDB.rawQuery(sqltxt, null);
		if (curObj!=null) {
			int colnum=curObj.getColumnCount();			
			while(curObj.moveToNext()){
				FollowupItemCommon itemCommon=new FollowupItemCommon();
				for(int i=0;i<colnum;i++){
					String strColName=curObj.getColumnName(i);
					// Every column is read as text before matching, whichever column it is.
					String strColValue = curObj.getString(i);
					if(strColName.equalsIgnoreCase("followcode")){
						itemCommon.setFollowCode(strColValue);
					}
					else if(strColName.equalsIgnoreCase("custname")){
						itemCommon.setCustName(strColValue);
					}
					else if(strColName.equalsIgnoreCase("custcode")){
						itemCommon.setCustCode(strColValue);
					}
					else if(strColName.equalsIgnoreCase("custmark")){
						itemCommon.setCustMark(strColValue);
					}
					else if(strColName.equalsIgnoreCase("fdate")){
						itemCommon.setFollowDate(strColValue);
					}
					else if(strColName.equalsIgnoreCase("msgtext")){
						itemCommon.setFollowMsgTxt(strColValue);
					}
					else if(strColName.equalsIgnoreCase("status")){
						itemCommon.setStatus(strColValue);
					}
					else if(strColName.equalsIgnoreCase("followcount")){
						itemCommon.setFollowCount(strColValue);
					}
					else if(strColName.equalsIgnoreCase("followtype")){
						itemCommon.setFollowCount(strColValue);
					}
					else if(strColName.equalsIgnoreCase("pictureid")){
						itemCommon.setFollowImageID(strColValue);
					}
					else if(strColName.equalsIgnoreCase("audioid")){
						itemCommon.setAudioId(strColValue);
					}
					else if(strColName.equalsIgnoreCase("logoname")){
						itemCommon.setCustLogoName(strColValue);
					}
					else if(strColName.equalsIgnoreCase("custaddr")){
						itemCommon.setCustAddr(strColValue);
					}
				}
				followupItemCommons.add(itemCommon);
			}
			curObj.close();
			return followupItemCommons;
		} else {
			return followupItemCommons;
		}
	}
	
	/**
	 * 根据客户代码获取客户详细信息
	 * @param sqliteDB 数据库操作对象
	 * @param custcode 客户代码
	 * @return 返回单个客户信息
	 */
	public CustomerItemCommon getSingleCustomerInforToUI(SQLiteDatabase sqliteDB,String custcode){
		// logoname comes first, then all customer columns; a customer whose logoid is blank gets a
		// null logoname.
		String sqltxt="select (select fname from tbase_attachment where code = logoid and code <> '') as logoname,"
					+ "* from tBase_Customer where code = ?";
		// The item is returned even when no row matches, with all fields left unset; callers never
		// get null.
		CustomerItemCommon custItemCommon = new CustomerItemCommon();
		// String.valueOf turns a null code into the text "null", which is then bound as the value.
		Cursor curObj = sqliteDB.rawQuery(sqltxt, new String[] { String.valueOf(custcode) });
		int colnum=0;
		if (curObj!=null) {
			colnum=curObj.getColumnCount();
		}
		
		if(curObj.moveToNext()){
			for(int i=0;i<colnum;i++){
				String strColName=curObj.getColumnName(i);
				
				if(strColName.equalsIgnoreCase("code")){
					custItemCommon.setCustCode(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("name")){
					custItemCommon.setCustName(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("tel")){
					custItemCommon.setCustPhone(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("logoid")){
					custItemCommon.setCustImageID(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("date")){
					custItemCommon.setFollowDate(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("addr")){
					custItemCommon.setCustAddr(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("count")){
					custItemCommon.setFollowupCount(curObj.getString(i)); 
				}
				else if(strColName.equalsIgnoreCase("status")){
					custItemCommon.setCustStatus(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("mark")){
					custItemCommon.setCustMark(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("intent")){
					custItemCommon.setCustIntent(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("logoname")){
					custItemCommon.setCustPicFileName(curObj.getString(i));
				}
			}
		}
		curObj.close();
		return custItemCommon;
	}
	
	/**
	 *判断当前客户代码是否存在跟进记录（非客户代码不存在的情况，即返回false） 
	 * @param sqliteDB
	 * @param custCode
	 * @return
	 */
	public boolean IsCustomerExistFollowup(SQLiteDatabase sqliteDB,String custCode)
	{
		// Counts follow-ups of any status; only the number matters, a positive count gives true.
		boolean IsExistFollow = false;
		int resultCount=0;
		String sqltxt=" select count(CustomerCode) from tRelated_CustomerFollowUp where CustomerCode=?";
		Cursor curObj = sqliteDB.rawQuery(sqltxt, new String[] { String.valueOf(custCode) });
		if(curObj.moveToNext()){
			resultCount=curObj.getInt(0);
		}
		curObj.close();
		if(resultCount > 0)
		{
			IsExistFollow = true;
		}
		
		return IsExistFollow;
	}
	
	/**
	 * 根据客户代码获取跟进动态附件集合
	 * @param sqliteDB 数据库操作对象
	 * @param custCode 客户代码
	 * @return 返回跟进动态附件集合
	 */
	public List<AttachItemCommon> getFollowupAttachsByCustToShow(SQLiteDatabase sqliteDB,String custCode){
		List<AttachItemCommon> listData = new ArrayList<AttachItemCommon>();
		
		// Subquery a holds attachments linked to the customer's follow-ups; b holds the link rows
		// for those follow-ups; joining on the code gives one row per attachment/link pair. An
		// attachment linked to follow-ups F1 and F2 appears twice, once with each followcode.
		String sqltxt="select a.*,b.followcode as followcode from ( " + 
					" select * from tbase_attachment where code in " + 
					" (select attachcode from trelated_followupattach where followcode in " + 
					" (select followcode from  trelated_customerfollowup where  %s ))) " + 
					" as a left join (select * from trelated_followupattach where followcode in " + 
					" (select followcode from trelated_customerfollowup  where  %s )) as b on a.code = b.attachcode;";
		// A blank custCode puts " 1=1 " in both slots, so attachments linked to any follow-up are
		// returned, with no bind arguments.
		String sqlCondition = " 1=1 ";
		String[] selectionArgs = null;
		if(!StringUtils.isBlank(custCode))
		{
		 	sqlCondition = " customercode = ?";
		 	// Two arguments are needed because the condition, with its placeholder, is placed in
		 	// both subqueries.
		 	selectionArgs = new String[] { custCode, custCode };
		}
		sqltxt=String.format(sqltxt, sqlCondition,sqlCondition);		
		Cursor curObj = sqliteDB.rawQuery(sqltxt, selectionArgs);
		int colnum=0;
		if (curObj!=null) {
			colnum=curObj.getColumnCount();			
		}
		while(curObj.moveToNext()){
			AttachItemCommon itemCommon=new AttachItemCommon();
			for(int i=0;i<colnum;i++){
				String strColName=curObj.getColumnName(i);
				String strColValue = curObj.getString(i);
				
				if(strColName.equalsIgnoreCase("followcode")){
					itemCommon.setAttachRelateCode(strColValue);
				} else if(strColName.equalsIgnoreCase("code")){
					itemCommon.setAttachCode(strColValue);
				} else if(strColName.equalsIgnoreCase("filetype")){
					itemCommon.setAttachType(strColValue);
				} else if(strColName.equalsIgnoreCase("status")){
					itemCommon.setAttachStatus(strColValue);
				} else if(strColName.equalsIgnoreCase("fname")){
					itemCommon.setAttachName(strColValue);
				}
			}
			listData.add(itemCommon);
		}
		curObj.close();
		return listData;
	}
	
	/**
	 * 根据跟进动态代码集合获取跟进动态附件
	 * @param sqliteDB 数据库操作对象
	 * @param followCodes 跟进动态代码集合 
	 * @return 返回跟进动态附件（需要将跟进动态附件转化为AttachItemCommon类）集合
	 */
	public List<AttachItemCommon> getFollowupAttachsByFollowCodeToShow(SQLiteDatabase sqliteDB,String followCodes){
		List<AttachItemCommon> listData = new ArrayList<AttachItemCommon>();
		
		// The followcode filter sits in the join condition, not in a where clause, so every
		// attachment row is returned; those not linked to a listed follow-up come back with a null
		// followcode.
		String sqltxt="select a.*,b.followcode from tbase_attachment as a " + 
					   " left join trelated_followupattach as b on a.code = b.attachcode and b.followcode in "+
					   " ( %s )";
		// followCodes is spliced into the in-list verbatim, so callers must pass ready SQL
		// literals such as 'F1','F2'; a blank value becomes '' and then no attachment gets a
		// followcode.
		String sqlCondition = "''";
		if(!StringUtils.isBlank(followCodes))
		{
			sqlCondition = followCodes;
		}
		sqltxt=String.format(sqltxt, sqlCondition);		
		Cursor curObj = sqliteDB.rawQuery(sqltxt, null);
		int colnum=0;
		if (curObj!=null) {
			colnum=curObj.getColumnCount();			
		}
		while(curObj.moveToNext()){
			AttachItemCommon itemCommon=new AttachItemCommon();
			for(int i=0;i<colnum;i++){
				String strColName=curObj.getColumnName(i);
				String strColValue = curObj.getString(i);
				
				if(strColName.equalsIgnoreCase("followcode")){
					itemCommon.setAttachRelateCode(strColValue);
				} else if(strColName.equalsIgnoreCase("code")){
					itemCommon.setAttachCode(strColValue);
				} else if(strColName.equalsIgnoreCase("filetype")){
					itemCommon.setAttachType(strColValue);
				} else if(strColName.equalsIgnoreCase("status")){
					itemCommon.setAttachStatus(strColValue);
				} else if(strColName.equalsIgnoreCase("fname")){
					itemCommon.setAttachName(strColValue);
				}
			}
			listData.add(itemCommon);
		}
		curObj.close();
		return listData;
	}
	
	/**
	 * 根据客户代码获取跟进动态集合
	 * @param sqliteDB 数据库操作对象
	 * @param custCode 客户代码
	 * @param pageIndex 分页码
	 * @return 返回跟进动态集合
	 */
	public List<FollowupItemCommon> getFollowupInforsByCustToShow(SQLiteDatabase sqliteDB,String custCode,int pageIndex){
		String limitStr = CommonUtil.PageSqlCondition(pageIndex);
		List<FollowupItemCommon> listData = new ArrayList<FollowupItemCommon>();
		
		// contname is the contact whose code equals the follow-up's ContactCode within the same
		// customer, or null when none matches; follow-up status is not filtered.
		String sqltxt="select a.name as custname,(select name  from tbase_contact where custcode = f.customercode and code = f.ContactCode) as contname, f.* from trelated_customerfollowup as f, "+ 
					" tbase_customer as a "+
					" where f.customercode = a.code "+ 
					" and %s "+ 
					" order by f.fdate desc,f.qdate desc,a.name desc " + limitStr ;
		// " 1<>1 " returns an empty list for a blank code.
		String sqlCondition = " 1<>1 ";
		String[] selectionArgs = null;
		if(!StringUtils.isBlank(custCode))
		{
		 	sqlCondition = " f.customercode = ?";
		 	selectionArgs = new String[] { custCode };
		}
		sqltxt=String.format(sqltxt, sqlCondition);		
		Cursor curObj = sqliteDB.rawQuery(sqltxt, selectionArgs);
		int colnum=0;
		if (curObj!=null) {
			colnum=curObj.getColumnCount();			
		}
		while(curObj.moveToNext()){
			FollowupItemCommon itemCommon=new FollowupItemCommon();
			for(int i=0;i<colnum;i++){
				String strColName=curObj.getColumnName(i);
				String strColValue = curObj.getString(i);
				
				if(strColName.equalsIgnoreCase("followcode")){
					itemCommon.setFollowCode(strColValue);
				} else if(strColName.equalsIgnoreCase("fdate")){
					itemCommon.setFollowDate(strColValue);
				} else if(strColName.equalsIgnoreCase("msgtext")){
					itemCommon.setFollowMsgTxt(strColValue);
				} else if(strColName.equalsIgnoreCase("pictureid")){
					itemCommon.setFollowImageID(strColValue);
				} else if(strColName.equalsIgnoreCase("audioid")){
					itemCommon.setAudioId(strColValue);
				} else if(strColName.equalsIgnoreCase("custname")){
					itemCommon.setCustName(strColValue);
				} else if(strColName.equalsIgnoreCase("contname")){
					itemCommon.setContName(strColValue);
				}
			}
			listData.add(itemCommon);
		}
		curObj.close();
		return listData;
	}
	
	/**
	 * 根据客户代码获取主联系人信息
	 * @param sqliteDB 数据库操作对象
	 * @param custCode 客户代码
	 * @return 返回主联系人信息
	 */
	public ContactItemCommon getContactItemInforByCustCodeToShow(SQLiteDatabase sqliteDB,String custCode){
		ContactItemCommon itemCommon = null;
		
		// Only contacts flagged ismaincontact = 1 qualify; when several do, the first row the
		// cursor yields is used.
		String sqltxt="select name,code,MobilePhone from tBase_Contact where custcode =? and ismaincontact =1";
		Cursor curObj = sqliteDB.rawQuery(sqltxt, new String[] { String.valueOf(custCode) });
		int colnum=0;
		if (curObj!=null) {
			colnum=curObj.getColumnCount();
		}
		// itemCommon stays null when the customer has no main contact, so callers must check for
		// null.
		if(curObj.moveToNext()){
			itemCommon = new ContactItemCommon();
			for(int i=0;i<colnum;i++){
				String strColName=curObj.getColumnName(i);
				if(strColName.equalsIgnoreCase("code")){
					itemCommon.setContCode(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("name")){
					itemCommon.setContName(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("mobilephone")){
					itemCommon.setContMobileTel(curObj.getString(i));
				}
			}
		}
		curObj.close();
		return itemCommon;
	}
	
	/**
	 * 根据客户代码联系人集合
	 * @param sqliteDB 数据库操作对象
	 * @param custCode 客户代码
	 * @return 返回联系人集合
	 */
	public List<ContactItemCommon> getContactListInforsByCustCodeToShow(SQLiteDatabase sqliteDB,String custCode){
		// cardname is the attachment fname for the contact's cardid; contacts with an empty or
		// null name are skipped; the main contact comes first, then helpcode order.
		String sqltxt="select  (select fname from tbase_attachment where code = cardid) as cardname,* from tBase_Contact where custcode = ? and name <> '' order by ismaincontact desc,helpcode asc ";
		List<ContactItemCommon> listData = new ArrayList<ContactItemCommon>();
		Cursor curObj = sqliteDB.rawQuery(sqltxt, new String[] { String.valueOf(custCode) });
		int colnum=0;
		if (curObj!=null) {
			colnum=curObj.getColumnCount();
		}
		while(curObj.moveToNext()){
			ContactItemCommon itemCommon=new ContactItemCommon();
			for(int i=0;i<colnum;i++){
				String strColName=curObj.getColumnName(i);
				
				if(strColName.equalsIgnoreCase("code")){
					itemCommon.setContCode(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("name")){
					itemCommon.setContName(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("helpcode")){
					itemCommon.setContHelpCode(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("phone")){
					itemCommon.setContTel(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("mobilephone")){
					itemCommon.setContMobileTel(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("qq")){
					itemCommon.setContQQ(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("post")){
					itemCommon.setContPost(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("fax")){
					itemCommon.setContFax(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("mail")){
					itemCommon.setContMail(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("cardid")){
					itemCommon.setContCardId(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("ismaincontact")){
					itemCommon.setContIsMainCont(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("status")){
					itemCommon.setContStatus(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("custcode")){
					itemCommon.setContCustCode(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("cardname")){
					itemCommon.setContCardFileName(curObj.getString(i));
				}
			}
			listData.add(itemCommon);
		}
		curObj.close();
		return listData;
	}
	
	/**
	 * 获取有Email的联系人集合
	 * @param sqliteDB 数据库操作对象
	 * @param disName 联系人名称包含此字段
	 * @return 返回联系人集合
	 */
	public List<PhoneContactItemCommon> getContactEmailListInforsToShow(SQLiteDatabase sqliteDB,String disName){
		// Only contacts with a non-empty mail are listed, across all customers and regardless of
		// status.
		String sqltxt="select helpcode,mail,name from tBase_Contact where %s  and mail <> '' order by ismaincontact desc,helpcode asc ";
		List<PhoneContactItemCommon> listData = new ArrayList<PhoneContactItemCommon>();
		String condition = " 1=1 ";
		// disName must not be null, since equals is called on it; an empty string drops the name
		// filter.
		if (!disName.equals(""))//不要包含email条件
		{
			condition = " name " + CommonUtil.dealQueryCondition(disName);
		}
		// 在此显示有Email的联系人
		sqltxt=String.format(sqltxt, condition);		
		Cursor curObj = sqliteDB.rawQuery(sqltxt, null);
		int colnum=0;
		if (curObj!=null) {
			colnum=curObj.getColumnCount();
		}
		while(curObj.moveToNext()){
			PhoneContactItemCommon itemCommon=new PhoneContactItemCommon();
			for(int i=0;i<colnum;i++){
				String strColName=curObj.getColumnName(i);
				
				if(strColName.equalsIgnoreCase("name")){
					itemCommon.setPhoneName(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("mail")){
					itemCommon.setPhoneEmail(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("helpcode")){
					// helpcode drives an index key: "zs" gives "Z", "1ab" gives "#"; the full
					// helpcode becomes the sort value. A blank helpcode leaves both unset.
					String sortKey = curObj.getString(i);
					if (!StringUtils.isBlank(sortKey)) {
						String key = sortKey.substring(0, 1).toUpperCase();
						if(key.matches("[A-Z]")){
							itemCommon.setSortKey(key);
						}
						else{
							itemCommon.setSortKey("#");
						}
						itemCommon.setSortValue(sortKey);
					}
				}
			}
			listData.add(itemCommon);
		}
		curObj.close();
		return listData;
	}
	
	/**
	 * 获取有手机号码的联系人集合
	 * @param sqliteDB 数据库操作对象
	 * @param disName 姓名或者手机号码包含此字段
	 * @return 返回联系人集合
	 */
	public List<PhoneContactItemCommon> getContactPhoneListInforsToShow(SQLiteDatabase sqliteDB,String disName){
		// Lists every contact with a non-empty mobile number; a non-empty disName must match the
		// name or the number.
		String sqltxt="select helpcode,name,mobilephone from tBase_Contact where %s  and mobilephone <> '' order by ismaincontact desc,helpcode asc ";
		List<PhoneContactItemCommon> listData = new ArrayList<PhoneContactItemCommon>();
		String condition = " 1=1 ";
		// As above, disName must be non-null; "" means no filter.
		if (!disName.equals(""))
		{
			condition = " (name " + CommonUtil.dealQueryCondition(disName)
					+" or mobilephone " + CommonUtil.dealQueryCondition(disName) + ")";
		}
		sqltxt=String.format(sqltxt, condition);		
		Cursor curObj = sqliteDB.rawQuery(sqltxt, null);
		int colnum=0;
		if (curObj!=null) {
			colnum=curObj.getColumnCount();
		}
		while(curObj.moveToNext()){
			PhoneContactItemCommon itemCommon=new PhoneContactItemCommon();
			for(int i=0;i<colnum;i++){
				String strColName=curObj.getColumnName(i);
				
				if(strColName.equalsIgnoreCase("name")){
					itemCommon.setPhoneName(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("mobilephone")){
					itemCommon.setPhoneNum(curObj.getString(i));
				}
				else if(strColName.equalsIgnoreCase("helpcode")){
					String sortKey = curObj.getString(i);
					if (!StringUtils.isBlank(sortKey)) {
						String key = sortKey.substring(0, 1).toUpperCase();
						if(key.matches("[A-Z]")){
							itemCommon.setSortKey(key);
						}
						else{
							itemCommon.setSortKey("#");
						}
						itemCommon.setSortValue(sortKey);
					}
				}
			}
			listData.add(itemCommon);
		}
		curObj.close();
		return listData;
	}

	/**
	 * 下载客户信息
	 * @param sqliteDB 数据库操作对象
	 * @param loadDataEntity 从网络端获取的客户数据实体类
	 * @return 成功返回true，失败返回false
	 */
	public boolean downLoadCustomerInforIntoDB(SQLiteDatabase sqliteDB,JSonDataEntity loadDataEntity)
	{	
		// An absent or empty value list counts as success and nothing is written.
		boolean result = true;
		
		List<HashMap<String, String>> list_MainValues = loadDataEntity.getMainValues();		
		if(list_MainValues == null || list_MainValues.size() == 0){
		
			result = true;
		}
		else
		{
			HashMap<String, String> hash_MainValues = null;
			int count=list_MainValues.size();
			for(int i = 0; i < count; i++)
			{
				CustomerItemCommon custItem = new CustomerItemCommon();
				hash_MainValues = list_MainValues.get(i);
				
				// Keys are matched case-insensitively and unknown keys are ignored; continue skips
				// the remaining checks once a key has matched.
				Iterator<String> iter = hash_MainValues.keySet().iterator();
				while (iter.hasNext()) { //获取客户实体类主表信息
					String keyStr = iter.next();
					String valueStr = hash_MainValues.get(keyStr);
					if(keyStr.equalsIgnoreCase("code")){
						custItem.setCustCode(valueStr);
						continue;
					}
					if(keyStr.equalsIgnoreCase("name")){
						custItem.setCustName(valueStr);
						continue;
					}
					if(keyStr.equalsIgnoreCase("tel")){
						custItem.setCustPhone(valueStr);
						continue;
					}
					if(keyStr.equalsIgnoreCase("addr")){
						custItem.setCustAddr(valueStr);
						continue;
					}			
					if(keyStr.equalsIgnoreCase("logoid")){
						custItem.setCustImageID(valueStr);
						continue;
					}	
					if(keyStr.equalsIgnoreCase("money")){
						custItem.setCustMoney(valueStr);
						continue;
					}	
					if(keyStr.equalsIgnoreCase("intent")){
						custItem.setCustIntent(valueStr);
						continue;
					}	
					if(keyStr.equalsIgnoreCase("mark")){
						custItem.setCustMark(valueStr);
						continue;		
					}
					if(keyStr.equalsIgnoreCase("helpcode")){
						// insertCustomer recomputes helpcode from the name, so the downloaded
						// helpcode stored on custItem is not what ends up in the table.
						custItem.setCustHelpCode(valueStr);
					}
				}
				
				try{
					// Downloaded rows are stored with status "0", the value isCustomerCommit
					// treats as committed and the uncommitted queries skip.
					custItem.setCustStatus("0");			
					// insertCustomer returns 0 for a blank name and SQLiteDatabase.insert returns
					// -1 when the insert fails; neither is checked, only a thrown exception ends
					// the loop.
					insertCustomer(sqliteDB, custItem);	 //将客户信息插入本地数据库	
				}
				catch(Exception e)
				{
					// Rows inserted before the failing one stay in the table; this method opens no
					// transaction to undo them.
					result = false;
					return result;
				}
			}
			// Only the last map handled and the list returned by getMainValues are cleared.
			if(hash_MainValues != null)
			{
				hash_MainValues.clear();
			}
			list_MainValues.clear();
		}
		
		return result;
	}
	
	/**
	 * 下载联系人信息
	 * @param sqliteDB 数据库操作对象
	 * @param loadDataEntity 从网络端获取的客户数据实体类
	 * @return 成功返回true，失败返回false
	 */
	public boolean downLoadContactInforIntoDB(SQLiteDatabase sqliteDB,JSonDataEntity loadDataEntity){
		boolean result = true;
		// Each map is one contact; the loop mirrors downLoadCustomerInforIntoDB.
		List<HashMap<String, String>> list_itemHashMap = loadDataEntity.getMainValues();		
		if(list_itemHashMap == null || list_itemHashMap.size() == 0){
		
			result = true;
		}
		else
		{
			ContactItemCommon contactItem = null;
			HashMap<String, String> itemHashMap = null;
			int count=list_itemHashMap.size();
			for(int n = 0; n < count; n++)
			{
				itemHashMap = list_itemHashMap.get(n);
				// A non-empty map builds a fresh ContactItemCommon from its recognised keys.
				if (itemHashMap.size() > 0) {
					contactItem = new ContactItemCommon();
					Iterator<String> iter = itemHashMap.keySet().iterator();
					while (iter.hasNext()) {   //获取联系人实体类信息
						String keyStr = iter.next();
						String valueStr = itemHashMap.get(keyStr);
						if(keyStr.equalsIgnoreCase("code")){
							contactItem.setContCode(valueStr);
							continue;
						}
						if(keyStr.equalsIgnoreCase("name")){
							contactItem.setContName(valueStr);
							continue;
						}
						if(keyStr.equalsIgnoreCase("custcode")){
							contactItem.setContCustCode(valueStr);
							continue;
						}
						if(keyStr.equalsIgnoreCase("helpcode")){
							contactItem.setContHelpCode(valueStr);
							continue;
						}
						if(keyStr.equalsIgnoreCase("phone")){
							contactItem.setContTel(valueStr);
							continue;
						}
						if(keyStr.equalsIgnoreCase("mobilephone")){
							contactItem.setContMobileTel(valueStr);
							continue;
						}
						if(keyStr.equalsIgnoreCase("qq")){
							contactItem.setContQQ(valueStr);
							continue;
						}
						if(keyStr.equalsIgnoreCase("post")){
							contactItem.setContPost(valueStr);
							continue;
						}
						if(keyStr.equalsIgnoreCase("fax")){
							contactItem.setContFax(valueStr);
							continue;
						}
						if(keyStr.equalsIgnoreCase("mail")){
							contactItem.setContMail(valueStr);
							continue;
						}
						if(keyStr.equalsIgnoreCase("cardid")){
							contactItem.setContCardId(valueStr);
							continue;
						}
						if(keyStr.equalsIgnoreCase("ismaincontact")){
							contactItem.setContIsMainCont(valueStr);
						}
					}
				}
				try{
					// Stored with status "0"; insertContact derives helpcode and py from the name,
					// so a downloaded helpcode is not written.
					contactItem.setContStatus("0");
					insertContact(sqliteDB, contactItem);	 //将联系人信息插入本地数据库	
				}
				catch(Exception e)
				{
					result = false;
					return result;
				}
			}
			if(itemHashMap != null)
			{
				itemHashMap.clear();
			}
			list_itemHashMap.clear();
		} 
		return result;	
	}
	
	/**
	 * 下载跟进记录信息
	 * @param sqliteDB 数据库操作对象
	 * @param loadDataEntity 从网络端获取的客户数据实体类
	 * @return 成功返回true，失败返回false
	 */
	public boolean downLoadFollowInforIntoDB(SQLiteDatabase sqliteDB,JSonDataEntity loadDataEntity)
	{	
		boolean result = true;
		// Phase one inserts follow-up rows from the main values; phase two inserts
		// follow-up/attachment links from the item values.
		List<HashMap<String, String>> list_mainHashMap = loadDataEntity.getMainValues();
		if(list_mainHashMap == null || list_mainHashMap.size() == 0){			
			result = true;
		}
		else{
			FollowupItemCommon followItem = null;
			HashMap<String, String> mainHashMap = null;
			int mainCount=list_mainHashMap.size();
			for(int n = 0; n < mainCount; n++)
			{
				mainHashMap = list_mainHashMap.get(n);
				if (mainHashMap.size() > 0) {
					followItem = new FollowupItemCommon();
					Iterator<String> iter = mainHashMap.keySet().iterator();
					while (iter.hasNext()) { //获取跟进记录实体类相关信息
						String mainKeyStr = iter.next();
						String mainValueStr = mainHashMap.get(mainKeyStr);
						if(mainKeyStr.equalsIgnoreCase("followcode")){
							followItem.setFollowCode(mainValueStr);
							continue;
						}
						if(mainKeyStr.equalsIgnoreCase("customercode")){
							followItem.setCustCode(mainValueStr);
							continue;
						}
						if(mainKeyStr.equalsIgnoreCase("msgtext")){
							followItem.setFollowMsgTxt(mainValueStr);
							continue;
						}
						if(mainKeyStr.equalsIgnoreCase("fdate")){
							followItem.setFollowDate(mainValueStr);
							continue;
						}
						if(mainKeyStr.equalsIgnoreCase("qdate")){
							// The downloaded qdate is stored through the operate date and written
							// back to the qdate column by insertFollowupInfor.
							followItem.setOperateDate(mainValueStr);
							continue;
						}
						if(mainKeyStr.equalsIgnoreCase("contactcode")){
							followItem.setContCode(mainValueStr);
						}
					}
				}
				
				try{
					// Follow-ups are saved with status "0", so getUnCommitFollowupCodes and
					// getFollowupInforByCode leave them out.
					followItem.setStatus("0");
					insertFollowupInfor(sqliteDB, followItem);	 //将跟进记录插入本地数据库
				}
				catch(Exception e)
				{
					result = false;
					return result;
				}
			}
			if(mainHashMap != null)
			{
				mainHashMap.clear();
			}
			list_mainHashMap.clear();
		
			// getItemValues must not return null, since its size is read directly; each entry
			// holds a list of link maps.
			List<JSonDataItemValueEntity> list_itemValues = loadDataEntity.getItemValues();
			List<HashMap<String, String>> list_itemHashMap = null;
			String ifollowCode = "";
			String attachCode = "";		
			HashMap<String, String> itemHashMap = null;
			int listSize=list_itemValues.size();
			for(int i = 0; i < listSize; i++)
			{
				list_itemHashMap = list_itemValues.get(i).getValues();
				if(list_itemHashMap == null || list_itemHashMap.size() == 0){
					result = true;
				}
				else{
					int itemCount=list_itemHashMap.size();
					for(int n = 0; n < itemCount; n++)
					{
						itemHashMap = list_itemHashMap.get(n);					
						if (itemHashMap.size() > 0) {						
							Iterator<String> iter = itemHashMap.keySet().iterator();
							while (iter.hasNext()) { //获取跟进记录附件实体相关信息
								String keyStr = iter.next();
								String valueStr = itemHashMap.get(keyStr);
								// Only the followcode and attachcode keys are read; every map
								// leads to one insert into tRelated_FollowUpAttach.
								if(keyStr.equalsIgnoreCase("followcode")){
									ifollowCode = valueStr;
									continue;
								}
								if(keyStr.equalsIgnoreCase("attachcode")){
									attachCode = valueStr;
								}
							}
						}
						
						try{
							// insertFollowAttachInfor reports a failed insert as -1 instead of
							// throwing, so only exceptions end phase two with false.
							insertFollowAttachInfor(sqliteDB, ifollowCode, attachCode);
						}
						catch(Exception e)
						{
							result = false;
							return result;
						}
					}
				}
			}
			// Clears the item value list and the last map and list it handled, after all links are
			// written.
			list_itemValues.clear();
			if(list_itemHashMap != null)
			{
				list_itemHashMap.clear();
			}
			if(itemHashMap != null)
			{
				itemHashMap.clear();
			}
		}
		return result;
	}
	
	/**
	 * 下载附件信息
	 * @param sqliteDB 数据库操作对象
	 * @param loadDataEntity 从网络端获取的客户数据实体类
	 * @return 成功返回true，失败返回false
	 */
	public boolean downLoadAttachInforIntoDB(SQLiteDatabase sqliteDB,JSonDataEntity loadDataEntity){
		boolean result = true;
		
		// Each map becomes one attachment row; recognised keys are code, filetype, fdate and
		// fname.
		List<HashMap<String, String>> list_itemHashMap = loadDataEntity.getMainValues();
		if(list_itemHashMap == null  || list_itemHashMap.size() == 0){
			
			result = true;
		}
		else{
			AttachItemCommon attachItem = null;
			HashMap<String, String> itemHashMap = null;
			int count=list_itemHashMap.size();
			for(int n = 0; n < count; n++)
			{
				itemHashMap = list_itemHashMap.get(n);
				if (itemHashMap.size() > 0) {
					attachItem = new AttachItemCommon();
					Iterator<String> iter = itemHashMap.keySet().iterator();
					while (iter.hasNext()) { //获取附件实体类相关信息
						String keyStr = iter.next();
						String valueStr = itemHashMap.get(keyStr);
						if(keyStr.equalsIgnoreCase("code")){
							attachItem.setAttachCode(valueStr);
							continue;
						}
						if(keyStr.equalsIgnoreCase("filetype")){
							attachItem.setAttachType(valueStr);
							continue;
						}
						if(keyStr.equalsIgnoreCase("fdate")){
							attachItem.setAttachDate(valueStr);
							continue;
						}
						if(keyStr.equalsIgnoreCase("fname")){
							attachItem.setAttachName(valueStr);
						}
					}
				}
				
				try{
					// Both status and mstatus start at "0", so the attachment is neither awaiting
					// upload nor listed by getUnCommitCloudAttachNames.
					attachItem.setAttachStatus("0");
					attachItem.setAttachMStatus("0");
					insertAttachment(sqliteDB, attachItem);	 //将附件插入本地数据库	
				}
				catch(Exception e)
				{
					result = false;
					return result;
				}
			}
			if(itemHashMap != null)
			{
				itemHashMap.clear();
			}
			list_itemHashMap.clear();
		}
		
		return result;
	}
	
	/**
	 * 下载跟进信息和附件的关联信息
	 * @param sqliteDB 数据库操作对象
	 * @param loadDataEntity 从网络端获取的客户数据实体类
	 * @return 成功返回true，失败返回false
	 */
	public boolean downLoadFollowAttachInforIntoDB(SQLiteDatabase sqliteDB,JSonDataEntity loadDataEntity)
	{	
		boolean result = true;
		// Each map is one follow-up/attachment link; an absent or empty list returns true without
		// writing.
		List<HashMap<String, String>> list_itemHashMap = loadDataEntity.getMainValues();	
		if (list_itemHashMap!=null&&list_itemHashMap.size()!=0) {
			String followcode = "";
			String attachcode = "";

			HashMap<String, String> itemHashMap = null;
			int count=list_itemHashMap.size();
			for(int n = 0; n < count; n++)
			{
				itemHashMap = list_itemHashMap.get(n);			
				if (itemHashMap.size() > 0) {					
					Iterator<String> iter = itemHashMap.keySet().iterator();
					while (iter.hasNext()) {     //获取跟进动态和附件关联关系信息
						String keyStr = iter.next();
						String valueStr = itemHashMap.get(keyStr);
						if(keyStr.equalsIgnoreCase("followcode")){
							followcode = valueStr;
							continue;
						}
						if(keyStr.equalsIgnoreCase("attachcode")){
							attachcode = valueStr;
						}
					}
				}
				try{
					// Same link insert as phase two of downLoadFollowInforIntoDB; a thrown
					// exception stops the loop and returns false.
					insertFollowAttachInfor(sqliteDB, followcode, attachcode);	 //将跟进记录的附件关系插入本地数据库	
				}
				catch(Exception e)
				{
					result = false;
					return result;
				}
			}
			if(itemHashMap != null)
			{
				itemHashMap.clear();
			}
			list_itemHashMap.clear();
		}
		
		return result;
	}
	
	/**
	 * 从客户数据库获取上传到服务器的客户相关的信息
	 * @param sqliteDB 数据库操作对象
	 * @param code 客户代码
	 * @return 返回客户主表实体类集合
	 */
	public List<HashMap<String, String>> getCustomerInforByCode(SQLiteDatabase sqliteDB,String code){
		// The returned list always holds exactly one map: keyed by lowercase column name when the
		// customer exists, empty when it does not.
		String sqltxt="select * from tBase_Customer where code = ?";
		List<HashMap<String, String>> list_mainValues = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> mapMainValues = new HashMap<String, String>();
		String status = "";
		Cursor curObj = sqliteDB.rawQuery(sqltxt, new String[] { String.valueOf(code) });		
		if (curObj!=null) {
			int colnum=curObj.getColumnCount();
			while(curObj.moveToNext()){
				for(int i=0;i<colnum;i++){
					String strColName=curObj.getColumnName(i);					
					if(strColName.equalsIgnoreCase("status")){
						status = curObj.getString(i);
					}
					// Column names are lowercased so the upload side sees fixed keys whatever case
					// the schema uses.
					mapMainValues.put(strColName.toLowerCase(), curObj.getString(i));
				}
			}			
		}
		curObj.close();
		
		// A customer in status "3" is sent as its code alone; every other column, status included,
		// is dropped.
		if (status.equals("3")) {
			mapMainValues.clear();
			mapMainValues.put("code".toLowerCase(), code);
		}
		list_mainValues.add(mapMainValues);
		
		return list_mainValues;
	}
	
	/**
	 * 从客户数据库获取上传到服务器的跟进记录相关的信息
	 * @param sqliteDB 数据库操作对象
	 * @param followcode 跟进代码
	 * @return 返回跟进主表实体类集合
	 */
	public List<HashMap<String, String>> getFollowupInforByCode(SQLiteDatabase sqliteDB,String followcode){
		// Only follow-ups whose status is not 0 are read; an already-committed follow-up yields an
		// empty map.
		String sqltxt="select * from trelated_customerfollowup where followcode = ? and status <> 0";
		List<HashMap<String, String>> list_mainValues = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> mapMainValues = new HashMap<String, String>();
		Cursor curObj = sqliteDB.rawQuery(sqltxt, new String[] { String.valueOf(followcode) });		
		if (curObj!=null) {
			int colnum=curObj.getColumnCount();
			while(curObj.moveToNext()){
				for(int i=0;i<colnum;i++){
					String strColName=curObj.getColumnName(i);					
					// All returned rows write into the same map, so with more than one row the
					// later one's values win.
					if(!strColName.equalsIgnoreCase("status")){ //跟进信息中，需要上传的数据不包含状态字段
						mapMainValues.put(strColName.toLowerCase(), curObj.getString(i));
					}
				}
			}			
		}
		curObj.close();
		
		// The list always holds one map, even an empty one, which upLoadFollowupInfor then tests
		// with size() > 0.
		list_mainValues.add(mapMainValues);
		
		return list_mainValues;
	}
	
	/**
	 * 从客户数据库获取上传到服务器的联系人的信息
	 * @param sqliteDB 数据库操作对象
	 * @param custCode 客户代码
	 * @return 返回联系人集合
	 */
	public List<JSonDataItemValueEntity> getContactInforByCustCode(SQLiteDatabase sqliteDB,String custCode){
		// Builds three entities in fixed order: action "1" for status "1" contacts, "2" for status
		// "2", "3" for status "3"; contacts with status "0" or any other value are left out. The
		// list always has these three entries, some possibly with empty value lists.
		String sqltxt="select * from tBase_Contact  where custcode = ?";
		List<JSonDataItemValueEntity>  list_itemValues = new ArrayList<JSonDataItemValueEntity>(3);
		
		JSonDataItemValueEntity jsAddItemValueEntity = new JSonDataItemValueEntity();
		jsAddItemValueEntity.setAction("1");			
		JSonDataItemValueEntity jsUpdateItemValueEntity = new JSonDataItemValueEntity();
		jsUpdateItemValueEntity.setAction("2");
		JSonDataItemValueEntity jsDeleteItemValueEntity = new JSonDataItemValueEntity();
		jsDeleteItemValueEntity.setAction("3");
		List<HashMap<String, String>> list_AddMapItemValues = new ArrayList<HashMap<String, String>>();
		List<HashMap<String, String>> list_UpdateMapItemValues = new ArrayList<HashMap<String, String>>();
		List<HashMap<String, String>> list_DeleteMapItemValues = new ArrayList<HashMap<String, String>>();
		
		String code = "";
		
		Cursor curObj = sqliteDB.rawQuery(sqltxt, new String[] { String.valueOf(custCode) });		
		if (curObj!=null) {
			int colnum=curObj.getColumnCount();
			while(curObj.moveToNext()){
				HashMap<String, String> mapItemValues = new HashMap<String, String>();
				String status = "";
				for(int i=0;i<colnum;i++){
					String strColName=curObj.getColumnName(i);					
					// status decides the group and is never put in the map; code is both kept and
					// remembered for the delete case.
					if(strColName.equalsIgnoreCase("status")){
						status = curObj.getString(i);
					} else if(strColName.equalsIgnoreCase("code")){
						code = curObj.getString(i);
						mapItemValues.put(strColName.toLowerCase(), curObj.getString(i));
					} else {
						mapItemValues.put(strColName.toLowerCase(),curObj.getString(i));
					}
				}
				//当status为3时，说明该联系人需要删除，清空哈希表中的所有内容，并存放联系人代码字段
				if (status.equals("3")) {
					mapItemValues.clear();
					mapItemValues.put("code".toLowerCase(), code);
					list_DeleteMapItemValues.add(mapItemValues);
				} else {
					if (status.equals("2")) {
						list_UpdateMapItemValues.add(mapItemValues);
					} else if (status.equals("1")) {
						list_AddMapItemValues.add(mapItemValues);
					}
				}
				
			}			
		}
		curObj.close();
		jsAddItemValueEntity.setValues(list_AddMapItemValues);
		jsUpdateItemValueEntity.setValues(list_UpdateMapItemValues);
		jsDeleteItemValueEntity.setValues(list_DeleteMapItemValues);
		list_itemValues.add(jsAddItemValueEntity);
		list_itemValues.add(jsUpdateItemValueEntity);
		list_itemValues.add(jsDeleteItemValueEntity);
		
		return list_itemValues;
	}
	
	/**
	 * 从客户数据库获取上传到服务器的客户相关附件的信息
	 * @param sqliteDB 数据库操作对象
	 * @param custCode 客户代码
	 * @return 返回附件信息
	 */	
	public JSonDataItemValueEntity getCustomerAttachInforByCustCode(SQLiteDatabase sqliteDB,String custCode){
		// Reads the customer's logo attachment, skipping it when its status is 0; every row gets
		// parentcode set to the customer code.
		String sqltxt="select *from tbase_attachment where status <> 0 and code = " +
				"(select logoid from tbase_customer where code = ? )";
		JSonDataItemValueEntity jsItemValueEntity = new JSonDataItemValueEntity();
		// "4" is the default; a row with status "2" switches it to "6", and with several rows the
		// last one decides.
		jsItemValueEntity.setAction("4");
		List<HashMap<String, String>> list_MapItemValues = new ArrayList<HashMap<String, String>>();
		
		Cursor curObj = sqliteDB.rawQuery(sqltxt, new String[] { String.valueOf(custCode) });
		if (curObj!=null) {
			int colnum=curObj.getColumnCount();
			while(curObj.moveToNext()){
				HashMap<String, String> mapItemValues = new HashMap<String, String>();
				String status = "";
				for(int i=0;i<colnum;i++){
					String strColName=curObj.getColumnName(i);					
					if(strColName.equalsIgnoreCase("status")){
						status = curObj.getString(i);
					}
					mapItemValues.put(strColName.toLowerCase(), curObj.getString(i));
				}	
				if (status.equals("2")) { // 更新附件
					jsItemValueEntity.setAction("6");
				} else if (status.equals("1")) {// 添加附件
					jsItemValueEntity.setAction("4");
				}
				mapItemValues.put("parentcode", custCode);//将客户代码传入该参数中
				list_MapItemValues.add(mapItemValues);
			}			
		}
		curObj.close();
		jsItemValueEntity.setValues(list_MapItemValues);
		
		return jsItemValueEntity;
	}
	
	/**
	 * 从客户数据库获取上传到服务器的联系人相关附件的信息
	 * @param sqliteDB 数据库操作对象
	 * @param custCode 客户代码
	 * @return 返回附件集合
	 */
	public List<JSonDataItemValueEntity> getContactAttachInforByCustCode(SQLiteDatabase sqliteDB,String custCode){
		// For each card attachment of the customer's contacts whose status is not 0, contactcode
		// is the contact in that customer whose cardid equals the attachment code; custCode is
		// bound twice, once for each ? in the text.
		String sqltxt="select (select code from tbase_contact where custcode = ? and cardid = tbase_attachment.code) as contactcode, " +
				"* from tbase_attachment where status <> 0 " +
				"and code in (select cardid from tbase_contact where custcode = ? )";
		List<JSonDataItemValueEntity> list_itemValues = new ArrayList<JSonDataItemValueEntity>();
		
		List<HashMap<String, String>> list_MapItemValues = new ArrayList<HashMap<String, String>>();
		
		String contactCode = "";
				
		Cursor curObj = sqliteDB.rawQuery(sqltxt, new String[] { String.valueOf(custCode), String.valueOf(custCode) });
		if (curObj!=null) {
			int colnum=curObj.getColumnCount();
			while(curObj.moveToNext()){
				// One entity per attachment, each with its own one-map value list; status "2" sets
				// action "7" and "1" sets "5", any other status leaves the action unset here.
				JSonDataItemValueEntity jsItemValueEntity = new JSonDataItemValueEntity();
				list_MapItemValues = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> mapItemValues = new HashMap<String, String>();
				String status = "";
				for(int i=0;i<colnum;i++){
					String strColName=curObj.getColumnName(i);
					if(strColName.equalsIgnoreCase("status")){
						status = curObj.getString(i);
					} else if (strColName.equalsIgnoreCase("contactcode")) {
						contactCode = curObj.getString(i);
					}
					mapItemValues.put(strColName.toLowerCase(),curObj.getString(i));
				}
				mapItemValues.put("parentcode", contactCode);//将联系人代码传入该参数中
				if (status.equals("2")) { // 更新附件
					jsItemValueEntity.setAction("7");
				} else if (status.equals("1")) {// 添加附件
					jsItemValueEntity.setAction("5");
				}
					
				list_MapItemValues.add(mapItemValues);					
				jsItemValueEntity.setValues(list_MapItemValues);
				list_itemValues.add(jsItemValueEntity);
			}			
		}
		curObj.close();
		
		return list_itemValues;
	}
	
	/**
	 * 从客户数据库获取上传到服务器的跟进记录相关附件的信息
	 * @param sqliteDB 数据库操作对象
	 * @param followCode 跟进代码
	 * @return 返回跟进记录相关附件集合
	 */
	public List<JSonDataItemValueEntity> getFollowAttachInforByCode(SQLiteDatabase sqliteDB,String followCode){
		// Every attachment linked to the follow-up is returned, whatever its status, all under one
		// entity with action "1".
		String sqltxt="select a.* from tBase_Attachment as a " + 
								    "where a.code in (select attachcode from tRelated_FollowUpAttach where followcode = ? )";
		List<JSonDataItemValueEntity>  list_itemValues = new ArrayList<JSonDataItemValueEntity>();
		
		JSonDataItemValueEntity jsAddItemValueEntity = new JSonDataItemValueEntity();
		jsAddItemValueEntity.setAction("1");		
		List<HashMap<String, String>> list_AddMapItemValues = new ArrayList<HashMap<String, String>>();		
				
		Cursor curObj = sqliteDB.rawQuery(sqltxt, new String[] { String.valueOf(followCode) });		
		if (curObj!=null) {
			int colnum=curObj.getColumnCount();
			while(curObj.moveToNext()){
				HashMap<String, String> mapItemValues = new HashMap<String, String>();				
				for(int i=0;i<colnum;i++){
					String strColName=curObj.getColumnName(i);					
					mapItemValues.put(strColName.toLowerCase(), curObj.getString(i));
				}				
				list_AddMapItemValues.add(mapItemValues);
			}			
			curObj.close();
		}		
		jsAddItemValueEntity.setValues(list_AddMapItemValues);
		list_itemValues.add(jsAddItemValueEntity);
		
		return list_itemValues;
	}
	
	/**
	 * 上传客户信息的实体，包括客户主数据库信息，联系人信息和相关附件信息
	 * @param custCode 客户代码
	 * @return 成功返回true，失败返回false
	 */
	public boolean upLoadCustomerInfor(String custCode){
		// Opens its own connection, closed in finally. Item values are assembled in order: contact
		// add, update and delete groups, then contact card attachments, then the customer logo
		// entity.
		boolean result = false;
		SQLiteDatabase sqliteDB=openDB();
		try{
			List<HashMap<String, String>> list_mainValues = getCustomerInforByCode(sqliteDB, custCode);
			List<JSonDataItemValueEntity>  list_itemValues = new ArrayList<JSonDataItemValueEntity>();
			
			List<JSonDataItemValueEntity> list_ContItemValues = getContactInforByCustCode(sqliteDB, custCode);
			List<JSonDataItemValueEntity> list_ContAttachsItemValues = getContactAttachInforByCustCode(sqliteDB, custCode);
			JSonDataItemValueEntity custAttachItemValues = getCustomerAttachInforByCustCode(sqliteDB, custCode);		
			// getContactInforByCustCode always returns three entities, so they are always added,
			// even with empty value lists.
			if(list_ContItemValues != null && list_ContItemValues.size() > 0)
			{
				list_itemValues.addAll(list_ContItemValues);
			}	

			if(list_ContAttachsItemValues != null && list_ContAttachsItemValues.size() > 0)
			{
				list_itemValues.addAll(list_ContAttachsItemValues);
			}	

			if(custAttachItemValues != null)
			{
				list_itemValues.add(custAttachItemValues);			
			}
			
			// getCustomerInforByCode always returns one map, so this branch runs even for an
			// unknown code, passing a null status.
			if(list_mainValues.size() > 0){ //如果获取到的主数据库信息不为0，则上传到服务器				
				// Null when the customer is in status "3", because that map holds only the code.
				String statusString = list_mainValues.get(0).get("status");
				if(!Const.NETMSGDAL.upLoadToOperateCustomerInfo(list_mainValues, list_itemValues, statusString))
					return result;
				// dataEntity is only replaced after the network call reports success.
				dataEntity = Const.NETMSGDAL.getJSonDataEntity();				
			}
		}
		catch(Exception e){
			return result;
		}
		finally{
			// Closing in finally covers the early returns inside the try as well.
			sqliteDB.close();
		}		
		return true;
	}
	
	/**
	 * 上传客户星级
	 * @param custCode 客户代码
	 * @param markValue 星级
	 * @return 成功返回true，失败返回false
	 */
	public boolean upLoadToMarkCustomer(String custCode,String markValue){
		// Starts true, so a missing customer would report success; the full current row is sent
		// with mark replaced, under action "2" and no item values.
		boolean result = true;
		SQLiteDatabase sqliteDB=openDB();
		HashMap<String, String> hash = null;
		try{
			List<HashMap<String, String>> list_mainValues = getCustomerInforByCode(sqliteDB, custCode);
			if(list_mainValues != null && list_mainValues.size() != 0)
			{
				hash = list_mainValues.get(0);
				hash.remove("mark");
				hash.put("mark", markValue);
			}
			else
			{
				return result;
			}
			// The reply is stored in dataEntity whether the upload returned true or false.
			result = Const.NETMSGDAL.upLoadToOperateCustomerInfo(list_mainValues, null, "2");//上传更新
			dataEntity = Const.NETMSGDAL.getJSonDataEntity();	
		}
		catch(Exception e){
			return false;
		}
		finally{
			sqliteDB.close();
		}		
	
		return result;
	}
	
	/**
	 * 上传删除客户信息
	 * @param custCode 客户代码
	 * @return 成功返回true，失败返回false
	 */
	public boolean upLoadToDeleteCustomerInfor(String custCode){
		// Sends only the customer code under action "3"; no local rows are read or changed here.
		SQLiteDatabase sqliteDB=openDB();
		try{						
			List<HashMap<String, String>> list_mainValues = new ArrayList<HashMap<String,String>>();
			HashMap<String, String> mapMainValues = new HashMap<String, String>();
			mapMainValues.put("code", custCode);
			list_mainValues.add(mapMainValues);			
			if(!Const.NETMSGDAL.upLoadToOperateCustomerInfo(list_mainValues, null, "3"))//上传删除
				return false;
			dataEntity = Const.NETMSGDAL.getJSonDataEntity();		
		}
		catch(Exception e){
			return false;
		}
		finally{
			sqliteDB.close();
		}		
		return true;
	}
	
	/**
	 * 上传已保存的跟进记录的信息，包括跟进记录的主数据库和相关附件的信息
	 * @param followCode 跟进代码
	 * @return 成功返回true，失败返回false
	 */
	public boolean upLoadFollowupInfor(String followCode){
		// The follow-up's own row, minus status, is sent together with every linked attachment
		// under action "1".
		SQLiteDatabase sqliteDB=openDB();
		try{
			
			List<HashMap<String, String>> list_mainValues = getFollowupInforByCode(sqliteDB, followCode);
			
			List<JSonDataItemValueEntity> list_itemValues = getFollowAttachInforByCode(sqliteDB, followCode);
			
			// The list always holds one map, so the upload runs even when the follow-up is already
			// committed and the map is empty.
			if(list_mainValues.size() > 0){ //如果获取到的主数据库信息不为0，则上传到服务器
				
				if(!Const.NETMSGDAL.upLoadToOperateFollowupInfo(list_mainValues, list_itemValues))
					return false;
				dataEntity = Const.NETMSGDAL.getJSonDataEntity();
			}
		}
		catch(Exception e){
			return false;
		}
		finally{
			sqliteDB.close();
		}		
		return true;
	}
	
	/**
	 * 获取客户信息中状态不正常的客户代码集合
	 * @param sqliteDB 数据库操作对象
	 * @return 成功返回状态不正常的客户代码集合
	 */
	public HashMap<String,String> getUnCommitCustomerCodes(SQLiteDatabase sqliteDB){
		// Maps each customer code with a non-zero status to its name; duplicate codes collapse to
		// one key.
		String sqltxt="select code,name from tBase_Customer where Status <> 0";
		HashMap<String,String> codesMap=new HashMap<String, String>();
		String codeString = "";
		String nameString = "";
		Cursor curObj = sqliteDB.rawQuery(sqltxt, null);
		if (curObj!=null) {
			int colnum=curObj.getColumnCount();
			while(curObj.moveToNext()){
				for(int i=0;i<colnum;i++){
					// Any column other than code is taken as the name; the select has just code
					// and name.
					if (curObj.getColumnName(i).equalsIgnoreCase("code")) {
						codeString = curObj.getString(i);
					}
					else{
						nameString = curObj.getString(i);
					}
				}
				codesMap.put(codeString, nameString);
			}			
		}
		curObj.close();
		return codesMap;
	}
	
	/**
	 * 获取跟进记录信息中状态不正常的跟进代码集合
	 * @param sqliteDB 数据库操作对象
	 * @return 成功返回状态不正常的跟进代码集合
	 */
	public HashMap<String,String> getUnCommitFollowupCodes(SQLiteDatabase sqliteDB){
		// Same rows as getUnCommitFollowCodes (SQLite table names ignore case): keys are the
		// codes, values empty strings.
		String sqltxt= "select followcode from tRelated_CustomerFollowUp where Status <> 0";
		HashMap<String,String> codesMap=new HashMap<String, String>();
		String nameString = "";
		Cursor curObj = sqliteDB.rawQuery(sqltxt, null);
		if (curObj!=null) {
			while(curObj.moveToNext()){
				codesMap.put(curObj.getString(0), nameString);
			}			
		}
		curObj.close();
		return codesMap;
	}
	
	/**
	 * 获取跟进记录信息中状态不正常的跟进代码集合
	 * @param sqliteDB 数据库操作对象
	 * @return 成功返回状态不正常的跟进代码集合
	 */
	public HashMap<String,String> getUnCommitFollowCodes(SQLiteDatabase sqliteDB){
		// Follow-up codes with a non-zero status, each mapped to "".
		String sqltxt= "select followcode from trelated_customerfollowup where Status <> 0";
		HashMap<String,String> codesMap=new HashMap<String, String>();
		Cursor curObj = sqliteDB.rawQuery(sqltxt, null);
		if (curObj!=null) {
			while(curObj.moveToNext()){
				codesMap.put(curObj.getString(0), "");
			}			
		}
		curObj.close();

		return codesMap;
	}
	
	/**
	 * 获取云端服务器上传失败的附件实体类集合
	 * @param sqliteDB 数据库操作对象
	 * @return 返回服务器上传失败的附件实体类集合
	 */
	public List<AttachItemCommon> getUnCommitCloudAttachNames(SQLiteDatabase sqliteDB){
		// Attachments whose mstatus is not 0, returned with only code, fname and filetype set.
		String sqltxt="select code,fname,filetype from tBase_Attachment where mstatus <> 0";
		List<AttachItemCommon> list_attachs = new ArrayList<AttachItemCommon>();
		
		Cursor curObj = sqliteDB.rawQuery(sqltxt, null);
		if (curObj!=null) {
			int colnum=curObj.getColumnCount();
			while(curObj.moveToNext()){
				AttachItemCommon attachItem = new AttachItemCommon();
				for(int i=0;i<colnum;i++){
					String columnName=curObj.getColumnName(i);
					
					if (columnName.equalsIgnoreCase("code")) {
						attachItem.setAttachCode(curObj.getString(i));
					}else if(columnName.equalsIgnoreCase("fname")){
						attachItem.setAttachName(curObj.getString(i));
					}
					else if(columnName.equalsIgnoreCase("filetype")){
						attachItem.setAttachType(curObj.getString(i));
					}
				}
				list_attachs.add(attachItem);
			}			
		}
		curObj.close();
		
		return list_attachs;
	}
		
	/**
	 * 插入客户信息的相关数据
	 * @param sqliteDB 数据库操作对象
	 * @param custItem 客户信息实体类
	 * @return 成功返回插入信息的ID，客户名称为空返回0，失败返回-1
	 */
	public long insertCustomer(SQLiteDatabase sqliteDB,CustomerItemCommon custItem){
		// Returns 0 without touching the table when the name is blank; otherwise the rowid, or -1
		// when SQLiteDatabase.insert fails.
		long result=0;
		if (!StringUtils.isBlank(custItem.getCustName())) {
			
			// helpcode and py are always derived from the name through CommonUtil, whatever the
			// item carries.
			String firstSpellStr = CommonUtil.cnToFirstSpell(custItem.getCustName());
			String spellStr = CommonUtil.cnToSpell(custItem.getCustName());
			ContentValues values = new ContentValues();
			values.put("code", custItem.getCustCode());
			values.put("name", custItem.getCustName());
			values.put("Tel", custItem.getCustPhone());
			values.put("addr", custItem.getCustAddr());
			values.put("logoId", custItem.getCustImageID());
			values.put("money", custItem.getCustMoney());
			values.put("status", custItem.getCustStatus());
			values.put("intent", custItem.getCustIntent());
			values.put("mark", custItem.getCustMark());
			values.put("py", spellStr);
			values.put("helpcode", firstSpellStr);
			// updatetime is the current system time; it is the third sort key of
			// getCustomerInforsToShow.
			String currDateTime = CommonUtil.getSysteDateTime();
			values.put("updatetime", currDateTime);
			result=sqliteDB.insert("tBase_Customer", null, values);	
		}
		return result;
	}
	
	/**
	 * 更新客户信息的相关数据
	 * @param sqliteDB 数据库操作对象
	 * @param custItem 客户信息实体类
	 * @return 成功返回true，失败返回false
	 */
	public boolean updateCustomer(SQLiteDatabase sqliteDB,CustomerItemCommon custItem){
		// Requires a non-null code; money, intent and code itself are left unchanged, and the
		// spelling columns are recomputed from the new name.
		boolean result = false;
		if(custItem.getCustCode() != null)
		{
			String firstSpellStr = CommonUtil.cnToFirstSpell(custItem.getCustName());
			String spellStr = CommonUtil.cnToSpell(custItem.getCustName());
			ContentValues values = new ContentValues();		
			values.put("name", custItem.getCustName());
			values.put("addr", custItem.getCustAddr());
			values.put("tel", custItem.getCustPhone());
			values.put("logoId", custItem.getCustImageID());
			values.put("status", custItem.getCustStatus());	
			values.put("mark", custItem.getCustMark());	
			values.put("py", spellStr);
			values.put("helpcode", firstSpellStr);
			String currDateTime = CommonUtil.getSysteDateTime();
			values.put("updatetime", currDateTime);
			// true only when at least one row with that code was changed.
			if(sqliteDB.update("tBase_Customer", values, " code = ?", new String[] { String.valueOf(custItem.getCustCode()) }) > 0){
				result = true;
			}
		}
		return result;
	}

	/**
	 * 删除客户相关的信息，包括客户信息主数据库和联系人信息
	 * @param sqliteDB 数据库操作对象
	 * @param custCode 客户代码
	 * @return 成功返回true，失败返回false
	 */
	public boolean deleteCustomer(SQLiteDatabase sqliteDB,String custCode){	
		// The contact delete runs only after a customer row was deleted; since it tests >= 0, the
		// result is then true even when the customer had no contacts. Follow-ups and attachments
		// are not deleted here.
		if (custCode != null && 
				sqliteDB.delete("tBase_Customer", " code = ?", new String[] { custCode }) > 0){
			
			return sqliteDB.delete("tBase_Contact", " custcode = ?", new String[] { custCode }) >= 0;
		}
		else{
			return false;
		}
	}
	
	/**
	 *编辑用户的查询，查询客户名称是否重复
	 * @param sqliteDB 数据库操作对象
	 * @param custName 客户名称
	 * @param custCode 客户代码
	 * @return 存在返回true，否则返回false
	 */
	public boolean isEditCustomerExist(SQLiteDatabase sqliteDB,String custName,String custCode){
		boolean result=false;
		// Excludes the customer being edited, so keeping its own name does not count as a
		// duplicate.
		String sqltxt="select name from tBase_Customer where name=? and code <> ?";
		Cursor curObj = sqliteDB.rawQuery(sqltxt, new String[] { String.valueOf(custName), String.valueOf(custCode) });
		if(curObj.moveToNext()){
			result=true;
			curObj.close();
		}		
		else{
			curObj.close();
		}
		return result;
	}
	
	/**
	 * 新建客户，查询客户名称是否重复
	 * @param sqliteDB 数据库操作对象
	 * @param custName 客户名称
	 * @return 存在返回true，否则返回false
	 */
	public boolean isNewCustomerExist(SQLiteDatabase sqliteDB,String custName){
		boolean result=false;
		// Exact, case-sensitive name match across all customers, whatever their status.
		String sqltxt="select name from tBase_Customer where name=?";
		Cursor curObj = sqliteDB.rawQuery(sqltxt, new String[] { String.valueOf(custName) });
		if(curObj.moveToNext()){
			result=true;
			curObj.close();
		}		
		else{
			curObj.close();
		}
		return result;
	}
	
	/**
	 * 判断客户信息是否已上传至服务器
	 * @param sqliteDB 数据库操作对象
	 * @param custCode 客户代码
	 * @return 若已上传服务器，返回true，否则返回false
	 */
	public boolean isCustomerCommit(SQLiteDatabase sqliteDB,String custCode){
		boolean commit = false;
		String sqltxt="select status from tBase_Customer where code=?";
		// A missing customer keeps the default "1" and is reported as not committed.
		String statusValue = "1";
		Cursor curObj = sqliteDB.rawQuery(sqltxt, new String[] { String.valueOf(custCode) });
		if(curObj.moveToNext()){
			statusValue = curObj.getString(0);
		}
		curObj.close();
		// Statuses "0" and "2" both count as committed; "1", "3" or anything else do not.
		if(statusValue.equals("0") || statusValue.equals("2"))
			commit = true;
		return commit;
	}
	
	/**
	 * 判断是否为潜在客户
	 * @param sqliteDB 数据库操作对象
	 * @param custCode 客户代码
	 * @return 是潜在客户返回true，否则返回false
	 */
	public boolean isCustomerIntent(SQLiteDatabase sqliteDB,String custCode){
		boolean isIntent = false;
		String sqltxt="select intent from tBase_Customer where code=?";
		// A missing customer keeps the default "1" and is reported as intent.
		String intentValue = "1";
		Cursor curObj = sqliteDB.rawQuery(sqltxt, new String[] { String.valueOf(custCode) });
		if(curObj.moveToNext()){
			intentValue = curObj.getString(0);
		}
		curObj.close();
		if(intentValue.equals("1"))
			isIntent = true;
		return isIntent;
	}

	/**
	 * 更新客户信息的上传状态
	 * @param code 客户代码
	 * @param status 状态
	 * @return 成功返回true，失败返回false
	 */
	public boolean updateCustomerStatus(SQLiteDatabase sqliteDB,String code,String status){		
		boolean result = false;
		if(code != null)
		{
			ContentValues values = new ContentValues();		
		
			values.put("status", status);			
			// true only when a row with that code exists; status is written as given, without
			// checking the value.
			if(sqliteDB.update("tBase_Customer", values, " code = ?", new String[] { code }) > 0){
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 修改客户信息的客户代码
	 * @param sqliteDB 数据库操作对象
	 * @param newCode 最新客户代码
	 * @param oldCode 旧的客户代码
	 * @return 成功返回true，失败返回false
	 */
	public boolean updateCustomerCode(SQLiteDatabase sqliteDB,String newCode,String oldCode){
		boolean result = false;
		// Only tBase_Customer is changed; contacts still pointing to oldCode need
		// updateContactCode.
		if(newCode != null)
		{
			ContentValues values = new ContentValues();
			values.put("code", newCode);
			if(sqliteDB.update("tBase_Customer", values, " code = ?", new String[] { String.valueOf(oldCode) }) > 0){
				result = true;
			}
		}
		return result;
	}

	/**
	 * 更新客户信息的星级
	 * @param sqliteDB 数据库操作对象
	 * @param code 客户代码
	 * @param mark 客户星级
	 * @return 成功返回true，失败返回false
	 */
	public boolean updateCustomerMark(SQLiteDatabase sqliteDB,String code,String mark){		
		boolean result = false;
		
		if(code != null)
		{
			ContentValues values = new ContentValues();		
			values.put("mark", mark);
			// Setting the mark also refreshes updatetime, which moves the customer in the list
			// order.
			String currDateTime = CommonUtil.getSysteDateTime();
			values.put("updatetime", currDateTime);
			if(sqliteDB.update("tBase_Customer", values, " code = ?", new String[] { code }) > 0){
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * 插入联系人信息
	 * @param sqliteDB 数据库操作对象
	 * @param contItem 联系人信息实体类
	 * @return 成功返回联系人信息的ID，失败返回-1
	 */
	public long insertContact(SQLiteDatabase sqliteDB,ContactItemCommon contItem){
		long result=0;
		// Unlike insertCustomer, no blank-name check is made; the spelling columns come from the
		// name passed in.
		String firstSpellStr = CommonUtil.cnToFirstSpell(contItem.getContName());
		String spellStr = CommonUtil.cnToSpell(contItem.getContName());
		
		ContentValues values = new ContentValues();		
		values.put("code", contItem.getContCode());	
		values.put("custcode", contItem.getContCustCode());
		values.put("helpcode", firstSpellStr);
		values.put("name", contItem.getContName());
		values.put("phone", contItem.getContTel());
		values.put("mobilephone", contItem.getContMobileTel());
		values.put("qq", contItem.getContQQ());
		values.put("post", contItem.getContPost());
		values.put("fax", contItem.getContFax());
		values.put("mail", contItem.getContMail());
		values.put("cardid", contItem.getContCardId());
		values.put("ismaincontact", contItem.getContIsMainCont());
		values.put("status", contItem.getContStatus());
		values.put("py", spellStr);
		// Returns the rowid, or -1 when SQLiteDatabase.insert fails.
		result=sqliteDB.insert("tBase_Contact", null, values);
		return result;
	}
	
	/**
	 * 修改联系人信息
	 * @param sqliteDB 数据库操作对象
	 * @param contItem 联系人信息实体类
	 * @return 成功返回true，失败返回false
	 */
	public boolean updateContact(SQLiteDatabase sqliteDB,ContactItemCommon contItem){
		// Rewrites every editable column from the item, recomputing helpcode and py from the name.
		ContentValues values = new ContentValues();		
		String firstSpellStr = CommonUtil.cnToFirstSpell(contItem.getContName());
		String spellStr = CommonUtil.cnToSpell(contItem.getContName());
		values.put("name", contItem.getContName());
		values.put("custcode", contItem.getContCustCode());
		values.put("phone", contItem.getContTel());
		values.put("mobilephone", contItem.getContMobileTel());
		values.put("qq", contItem.getContQQ());
		values.put("fax", contItem.getContFax());
		values.put("mail", contItem.getContMail());
		values.put("cardid", contItem.getContCardId());
		values.put("ismaincontact", contItem.getContIsMainCont());	
		values.put("post", contItem.getContPost());
		values.put("py", spellStr);
		values.put("helpcode", firstSpellStr);
		values.put("status", contItem.getContStatus());
		// Matched by contact code; a null code is bound as the text "null".
		return sqliteDB.update("tBase_Contact", values, "code = ?", new String[] { String.valueOf(contItem.getContCode()) })> 0;
	}
	
	/**
	 * 修改联系人的状态
	 * @param sqliteDB 数据库操作对象
	 * @param contCode 联系人代码
	 * @param status 状态
	 * @return 成功返回true，失败返回false
	 */
	public boolean updateContactStatus(SQLiteDatabase sqliteDB,String contCode,String status){
		ContentValues values = new ContentValues();	
		values.put("status", status);
		return sqliteDB.update("tBase_Contact", values, "code=?", new String[] { String.valueOf(contCode) }) > 0;
	}
	
	/**
	 * 修改联系人的状态（根据客户代码修改）
	 * @param sqliteDB 数据库操作对象
	 * @param custCode 客户代码
	 * @param status 状态
	 * @return 成功返回true，失败返回false
	 */
	public boolean updateContactStatusByCustCode(SQLiteDatabase sqliteDB,String custCode,String status){
		ContentValues values = new ContentValues();	
		values.put("status", status);
		// Sets the status of all contacts of one customer at once; true when at least one changed.
		return sqliteDB.update("tBase_Contact", values, "custcode=?", new String[] { String.valueOf(custCode) }) > 0;
	}
	
	/**
	 * 根据联系人的代码修改联系人代码和所属客户代码
	 * @param sqliteDB 数据库操作对象
	 * @param newContCode 最新的联系人代码
	 * @param oldContCode 旧的联系人代码
	 * @param newCustCode 最新所属客户代码
	 * @return 成功返回true，失败返回false
	 */
	public boolean updateContactCode(SQLiteDatabase sqliteDB,String newContCode,String oldContCode,String newCustCode){
		// Rewrites both the contact's own code and its customer code in one update.
		ContentValues values = new ContentValues();	
		values.put("code", newContCode);
		values.put("custcode", newCustCode);
		return sqliteDB.update("tBase_Contact", values, "code=?", new String[] { String.valueOf(oldContCode) }) > 0;
	}
	
	/**
	 * 删除联系人信息
	 * @param sqliteDB 数据库操作对象
	 * @param contCode 联系人代码
	 * @return 成功返回true，失败返回false
	 */
	public boolean deleteContact(SQLiteDatabase sqliteDB,String contCode){
		// A null code returns false without querying.
		return contCode != null && sqliteDB.delete("tBase_Contact", " code = ?", new String[] { contCode }) > 0;
	}
	
	/**
	 * 查询联系人是否存在
	 * @param sqliteDB 数据库操作对象
	 * @param contCode 联系人代码
	 * @return 存在返回true，否则返回false
	 */
	public boolean isContactExist(SQLiteDatabase sqliteDB,String contCode){
		boolean result=false;
		// Checks existence by code only, ignoring status.
		String sqltxt="select code from tBase_Contact where code=?";
		Cursor curObj = sqliteDB.rawQuery(sqltxt, new String[] { String.valueOf(contCode) });
		if(curObj.moveToNext()){
			result=true;
			curObj.close();
		}		
		else {
			curObj.close();
		}
		return result;
	}
	
	/**
	 * 查询附件是否存在
	 * @param sqliteDB 数据库操作对象
	 * @param attachCode 附件代码
	 * @return 存在返回true，否则返回false
	 */
	public boolean isAttachExist(SQLiteDatabase sqliteDB,String attachCode){
		boolean result=false;
		// Checks existence by code only, ignoring status and mstatus.
		String sqltxt="select code from tBase_Attachment where code=?";
		Cursor curObj = sqliteDB.rawQuery(sqltxt, new String[] { String.valueOf(attachCode) });
		if(curObj.moveToNext()){
			result=true;
			curObj.close();
		}		
		else {
			curObj.close();
		}
		return result;
	}
	
	/**
	 * 插入跟进记录
	 * @param sqliteDB 数据库操作对象
	 * @param followItem 跟进记录实体类
	 * @return 成功返回插入信息的ID，失败返回-1
	 */
	public long insertFollowupInfor(SQLiteDatabase sqliteDB,FollowupItemCommon followItem){
		// Writes the item's fields as given, status included; returns the rowid, or -1 when the
		// insert fails.
		ContentValues values = new ContentValues();		
		values.put("followcode", followItem.getFollowCode());
		values.put("customercode", followItem.getCustCode());
		values.put("contactcode", followItem.getContCode());
		values.put("msgtext", followItem.getFollowMsgTxt());
		values.put("fdate", followItem.getFollowDate());
		values.put("qdate", followItem.getOperateDate());
		values.put("status", followItem.getStatus());	
		return sqliteDB.insert("tRelated_CustomerFollowUp", null, values);
	}
	
	/**
	 * 修改跟进记录的状态
	 * @param sqliteDB 数据库操作对象
	 * @param followCode 跟进记录的代码
	 * @param status 状态
	 * @return 成功返回true，失败返回false
	 */
	public boolean updateFollowupStatus(SQLiteDatabase sqliteDB,String followCode,String status){
		boolean result = false;
		// A null code returns false; true when at least one follow-up row changed.
		if(followCode != null)
		{
			ContentValues values = new ContentValues();
			values.put("status", status);
			if(sqliteDB.update("tRelated_CustomerFollowUp", values, " followcode = ?", new String[] { followCode }) > 0)
				result = true;
		}
		return result;
	}
		
	/**
	 * 删除跟进记录的信息
	 * @param sqliteDB 数据库操作对象
	 * @param followCode 跟进记录的代码
	 * @return 成功返回true，失败返回false
	 */
	public boolean deleteFollowupInfor(SQLiteDatabase sqliteDB,String followCode){
		// Deletes the follow-up, then its link rows, but only when a follow-up row was actually
		// removed; the link delete tests >= 0, so it does not affect the result. Attachment rows
		// themselves stay.
		return followCode != null
				&& sqliteDB.delete("tRelated_CustomerFollowUp", " followcode = ?", new String[] { followCode }) > 0
				&& sqliteDB.delete("tRelated_FollowUpAttach", " followcode = ?", new String[] { followCode }) >= 0;
	}
	
	/**
	 * 插入跟进记录和附件信息的关联信息
	 * @param sqliteDB 数据库操作对象
	 * @param followcode 跟进记录的代码
	 * @param attachcode 附件代码
	 * @return 成功返回插入信息的ID，失败返回-1
	 */
	public long insertFollowAttachInfor(SQLiteDatabase sqliteDB,String followcode,String attachcode){
		// Stores one link row as given, with no duplicate check; returns the rowid or -1.
		ContentValues values = new ContentValues();		
		values.put("followcode", followcode);
		values.put("attachcode", attachcode);		
		return sqliteDB.insert("tRelated_FollowUpAttach", null, values);
	}

	/**
	 * 插入附件信息
	 * @param sqliteDB 数据库操作对象
	 * @param attachItem 附件信息的实体类
	 * @return 成功返回插入信息的ID，失败返回-1
	 */
	public long insertAttachment(SQLiteDatabase sqliteDB,AttachItemCommon attachItem){
		// Stores every column from the item, including both status fields; returns the rowid or
		// -1.
		ContentValues values = new ContentValues();		
		values.put("code", attachItem.getAttachCode());
		values.put("filetype", attachItem.getAttachType());
		values.put("status", attachItem.getAttachStatus());
		values.put("fname", attachItem.getAttachName());
		values.put("mstatus", attachItem.getAttachMstatus());
		values.put("fdate", attachItem.getAttachDate());		
		return sqliteDB.insert("tBase_Attachment", null, values);
	}
	
	/**
	 *更新附件信息
	 * @param sqliteDB 数据库操作对象
	 * @param attachItem 附件信息实体类
	 * @return 成功返回true，失败返回false
	 */
	public boolean updateAttachment(SQLiteDatabase sqliteDB,AttachItemCommon attachItem){
		// Matched by code; filetype is left unchanged.
		ContentValues values = new ContentValues();		
		values.put("fname", attachItem.getAttachName());
		values.put("fdate", attachItem.getAttachDate());
		values.put("status", attachItem.getAttachStatus());
		values.put("mstatus", attachItem.getAttachMstatus());	
		return sqliteDB.update("tBase_Attachment", values, " code = ?", new String[] { String.valueOf(attachItem.getAttachCode()) }) > 0;
	}
	
	/**
	 * 根据附件代码更新附件的状态，
	 * @param sqliteDB 数据库操作对象
	 * @param attachCode 附件代码
	 * @param status 状态
	 * @return 成功返回true，失败返回false
	 */
	public boolean updateAttachmentStatus(SQLiteDatabase sqliteDB,String attachCode,String status){
		// Starts true, so a null code reports success without updating anything.
		boolean result = true;
		if(attachCode != null)
		{
			ContentValues values = new ContentValues();
			values.put("status", status);
			if(sqliteDB.update("tBase_Attachment", values, " code = ?", new String[] { attachCode }) <= 0)
				result = false;
		}
		return result;
	}

	/**
	 * 根据客户代码更新附件的状态，包括客户相关的附件和联系人相关附件
	 * @param sqliteDB 数据库操作对象
	 * @param custCode 客户代码
	 * @param status 状态
	 * @return 成功返回true，失败返回false
	 */
	public boolean updateAttachmentStatusByCustCode(SQLiteDatabase sqliteDB,String custCode,String status){
		boolean result = true;
		if(custCode != null)
		{
			ContentValues values = new ContentValues();
			values.put("status", status);
			
			// Targets the customer's logo attachment and the card attachments of all its contacts;
			// custCode fills both placeholders.
			String sqlTxt = " (select code from tBase_Attachment where code in ( select logoid from tbase_customer where code = ?)" +
			" or code in ( select cardid from tbase_contact where custcode = ?))";
			if(sqliteDB.update("tBase_Attachment", values, " code in "+ sqlTxt, new String[] { custCode, custCode }) <= 0)
				result = false;
		}
		
		return result;
	}
	
	/**
	 * 根据跟进记录代码更新附件的状态，根据这个代码查询出跟进记录相关的附件代码
	 * @param sqliteDB 数据库操作对象
	 * @param followCode 跟进记录代码
	 * @param status 状态
	 * @return 成功返回true，失败返回false
	 */
	public boolean updateAttachmentStatusByFollowCode(SQLiteDatabase sqliteDB,String followCode,String status){
		boolean result = true;
		if(followCode != null)
		{
			ContentValues values = new ContentValues();
			values.put("status", status);
			// One ? is added per linked attachment, joined with commas: three links give "code in
			// (?,?,?)" with three bound codes.
			StringBuilder attachCodes=new StringBuilder();
			List<String> attachCodeArgs = new ArrayList<String>();
			String sqlTxt = " select attachcode from tRelated_FollowUpAttach where followcode=?";
			Cursor objCursor = sqliteDB.rawQuery(sqlTxt, new String[] { followCode });			
			while (objCursor.moveToNext()) {
				if(attachCodes.length() == 0){
					attachCodes.append("?");
				}
				else
				{
					attachCodes.append(",?");
				}
				attachCodeArgs.add(String.valueOf(objCursor.getString(0)));
			}
			objCursor.close();
			// With no linked attachments the in-list is empty, nothing is updated and the method
			// returns false.
			if(sqliteDB.update("tBase_Attachment", values, " code in ("+ attachCodes.toString() + ")", attachCodeArgs.toArray(new String[attachCodeArgs.size()])) <= 0)
				result = false;
		}
		return result;
	}
	
	/**
	 * 根据附件代码更新附件在服务器的状态
	 * @param sqliteDB 数据库操作对象
	 * @param attachCode 附件代码
	 * @param mStatus 上传至服务器的状态
	 * @return 成功返回true，失败返回false
	 */
	public boolean updateAttachmentMStatus(SQLiteDatabase sqliteDB,String attachCode,String mStatus){
		// Starts true, so a null code reports success without updating; otherwise true only when a
		// row changed.
		boolean result = true;
		if(attachCode != null)
		{
			ContentValues values = new ContentValues();
			values.put("mstatus", mStatus);
			if(sqliteDB.update("tBase_Attachment", values, " code = ?", new String[] { attachCode }) <= 0)
				result = false;
		}
		return result;
	}

	/**
	 * 根据附件代码获取附件名称
	 * @param sqliteDB 数据库操作对象
	 * @param attachCode 附件代码
	 * @return 返回附件名称，失败返回空字符串
	 */
	public String getAttachmenName(SQLiteDatabase sqliteDB,String attachCode){
		// attachCode must not be null; an empty code returns "" without querying.
		if(attachCode.equals(""))
		{
			return "";
		}
		String sqlTxt = " select fname from tbase_attachment where code=?";
		String attName = "";
		Cursor objCursor = sqliteDB.rawQuery(sqlTxt, new String[] { attachCode });			
		if (objCursor.moveToNext()) {
			attName =objCursor.getString(0);
		}
		objCursor.close();
		return attName;
	}
	
	/**
	 * 根据附件代码获取附件的相关信息
	 * @param sqliteDB 数据库操作对象
	 * @param attachCode 附件代码
	 * @return 返回附件的相关信息的实体类，失败返回空对象
	 */
	public AttachItemCommon getAttachmentByCode(SQLiteDatabase sqliteDB,String attachCode){
		
		// An empty item is returned when the code is empty or no row matches; the value is never
		// null.
		AttachItemCommon attachItemCommon = new AttachItemCommon();
		
		// attachCode must not be null, since equals is called on it.
		if(!attachCode.equals(""))
		{
			String sqlTxt = " select * from tbase_attachment where code=?";
			Cursor objCursor = sqliteDB.rawQuery(sqlTxt, new String[] { attachCode });					
			if (objCursor!=null) {
				int colnum=objCursor.getColumnCount();
				while(objCursor.moveToNext()){
					for(int i=0;i<colnum;i++){
						String columnName=objCursor.getColumnName(i);
						
						if (columnName.equalsIgnoreCase("code")) {
							attachItemCommon.setAttachCode(objCursor.getString(i));
						}else if(columnName.equalsIgnoreCase("filetype")){
							attachItemCommon.setAttachType(objCursor.getString(i));
						}
						else if(columnName.equalsIgnoreCase("status")){
							attachItemCommon.setAttachStatus(objCursor.getString(i));
						}
						else if(columnName.equalsIgnoreCase("fdate")){
							attachItemCommon.setAttachDate(objCursor.getString(i));
						}
						else if(columnName.equalsIgnoreCase("fname")){
							attachItemCommon.setAttachName(objCursor.getString(i));
						}
						else if(columnName.equalsIgnoreCase("mstatus")){
							attachItemCommon.setAttachMStatus(objCursor.getString(i));
						}
					}			
				}
			}
			objCursor.close();
		}
		
		return attachItemCommon;
	}
	
	/**
	 * 根据客户代码获取联系人相关附件信息集合
	 * @param sqliteDB 数据库操作对象
	 * @param custCode 客户代码
	 * @return 返回附件信息集合
	 */
	public List<AttachItemCommon> getAttachmentByCustCode(SQLiteDatabase sqliteDB,String custCode){
		// Only attachments used as contact cards of the customer are returned, not the customer
		// logo.
		String sqltxt="select *from tbase_attachment " +
				"where code in (select cardid from tbase_contact where custcode = ? )";
		List<AttachItemCommon>  list_itemValues = new ArrayList<AttachItemCommon>();		
		
		Cursor curObj = sqliteDB.rawQuery(sqltxt, new String[] { String.valueOf(custCode) });
		if (curObj!=null) {
			int colnum=curObj.getColumnCount();
			while(curObj.moveToNext()){
				AttachItemCommon attachItem = new AttachItemCommon();
				for(int i=0;i<colnum;i++){
					String strColName=curObj.getColumnName(i);					
					if(strColName.equalsIgnoreCase("status")){
						attachItem.setAttachStatus(curObj.getString(i));
					} else if(strColName.equalsIgnoreCase("mstatus")){
						attachItem.setAttachMStatus(curObj.getString(i));
					} else if(strColName.equalsIgnoreCase("filetype")){
						attachItem.setAttachType(curObj.getString(i));
					}else if(strColName.equalsIgnoreCase("fdate")){
						attachItem.setAttachDate(curObj.getString(i));
					}else if(strColName.equalsIgnoreCase("fname")){
						attachItem.setAttachName(curObj.getString(i));
					}else if(strColName.equalsIgnoreCase("code")){
						attachItem.setAttachCode(curObj.getString(i));
					}
				}
				list_itemValues.add(attachItem);					
			}			
		}
		curObj.close();
		
		return list_itemValues;
	}
	
	/**
	 * 根据附件代码删除附件的信息
	 * @param sqliteDB 数据库操作对象
	 * @param code 附件代码
	 * @return 成功返回true，失败返回false
	 */
	public boolean deleteAttachment(SQLiteDatabase sqliteDB,String code){
		// true when at least one attachment row with that code was removed; links in
		// tRelated_FollowUpAttach are left.
		return sqliteDB.delete("tBase_Attachment", "code=?", new String[] { String.valueOf(code) }) > 0;
	}
	
	/**
	 * 根据附件代码获取附件的时间
	 * @param sqliteDB 数据库操作对象
	 * @param fileName 附件代码
	 * @return 成功返回附件的时间，失败返回空字符串
	 */
	public String getAttachmentDate(SQLiteDatabase sqliteDB,String fileName){
		String attDateStr = "";
		// fileName is matched against the code column; "" comes back when no row matches.
		String sqltxt="select fdate from tBase_Attachment where code=?";
		Cursor curObj = sqliteDB.rawQuery(sqltxt, new String[] { String.valueOf(fileName) });
		if(curObj.moveToNext()){
			attDateStr = curObj.getString(0);
			curObj.close();
		}		
		else {
			curObj.close();
		}
		
		return attDateStr;
	}
}
