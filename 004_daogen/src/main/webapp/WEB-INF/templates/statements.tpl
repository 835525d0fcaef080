<STATEMENTS>
<?Remarks?>
	<STATEMENT NAME="LIST_<?TableName?>" QUERY="SELECT <?SelectFields?>
  FROM <?SelectTables?>
  WHERE <?SelectKeys?>"/>
	<STATEMENT NAME="DETAIL_<?TableName?>" QUERY="SELECT <?DetailFields?>
  FROM <?DetailTables?>
  WHERE <?DetailKeys?>"/>
	<STATEMENT NAME="INSERT_<?TableName?>" QUERY="INSERT INTO <?InsertTable?> (<?InsertFields?>) VALUES (<?InsertParameters?>)"/>
	<STATEMENT NAME="UPDATE_<?TableName?>" QUERY="UPDATE <?UpdateTable?> SET <?UpdateFields?>
  WHERE <?UpdateKeys?>"/>
	<STATEMENT NAME="DELETE_<?TableName?>" QUERY="UPDATE <?DeleteTable?> SET <?DeleteFields?>
  WHERE <?DeleteKeys?>"/>
	<STATEMENT NAME="CANCELLED_<?TableName?>" QUERY="SELECT <?DeletedFields?>
  FROM <?DeletedTables?>
  WHERE <?DeletedKeys?> AND <?DeletedFlag?>"/>
</STATEMENTS>
