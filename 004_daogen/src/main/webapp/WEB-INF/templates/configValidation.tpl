<SERVICE NAME="<?NAME?>" TYPE="PAGE">
	<VALIDATION blocking="false">
		<FIELDS>
<?ElencoFieldsValidation?>		</FIELDS>
		<INSERT>
<?ElencoInsertValidation?>		</INSERT>
		<UPDATE>
<?ElencoUpdateValidation?>		</UPDATE>
		<LIST>
<?ElencoListValidation?>		</LIST>
		<FILTERS>
<?ElencoFiltersValidation?>		</FILTERS>
		<LIST_ACTION>
<?ElencoListActionValidation?>		</LIST_ACTION>
	</VALIDATION>
</SERVICE>
