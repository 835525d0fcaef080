<MODULE NAME="<?Name?>" DETAIL="<?NameDett?>">
	<CONFIG TITLE="<?TitoloModulo?>" POOL="<?PoolConnessione?>">
		<QUERIES>
			<SELECT_QUERY CLASS="<?nomeClasse?>">
<?ParametriDettaglio?><?FilterParameters?><?SortAction?><?OrderBy?>			</SELECT_QUERY>
			<INSERT_QUERY>
<?ParametriInsert?>			</INSERT_QUERY>
			<UPDATE_QUERY>
<?ParametriUpdate?>			</UPDATE_QUERY>
			<DELETE_QUERY>
<?ParametriDelete?>			</DELETE_QUERY>
		</QUERIES>
		<CAPTIONS>
			<SELECT_CAPTION>
<?ParametriSelectCaption?>			</SELECT_CAPTION>
			<DELETE_CAPTION>
<?ParametriDeleteCaption?>			</DELETE_CAPTION>
		</CAPTIONS>
		<COLUMNS>
<?ElencoColonne?>		</COLUMNS>
		<FIELDS>
			<FIELDSET NAME="<?NameDett?>">
<?ElencoFields?>			</FIELDSET>
			<FIELDSET NAME="FILTERS">
<?ElencoFilters?>			</FIELDSET>
		</FIELDS>
		<RETURN_VALUES>
<?ReturnValues?>		</RETURN_VALUES>
	</CONFIG>
</MODULE>
