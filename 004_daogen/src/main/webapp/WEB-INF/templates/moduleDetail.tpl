<MODULE NAME="<?name?>" CLASS="<?class?>">
	<CONFIG pool="<?pool?>" TITLE="<?title?>">
		<QUERIES>
			<SELECT_QUERY statement="DETAIL_<?table?>">
<?select?>			</SELECT_QUERY>
			<INSERT_QUERY statement="INSERT_<?table?>">
<?insert?>			</INSERT_QUERY>
			<UPDATE_QUERY statement="UPDATE_<?table?>">
<?update?>			</UPDATE_QUERY>
			<DELETE_QUERY statement="DELETE_<?table?>">
<?select?>			</DELETE_QUERY>
		</QUERIES>
		<FIELDS>
			<FIELDSET NAME="<?table?>">
<?fields?>			</FIELDSET>
		</FIELDS>
	</CONFIG>
</MODULE>
