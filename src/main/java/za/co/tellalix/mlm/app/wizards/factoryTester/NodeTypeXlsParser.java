/*
 * Builds a ConfigurationWrite of node-type groups from one of two sources: a spreadsheet, read as
 * a map of sheet names to string tables, or a compact structure of nested maps. In parseExcelFile,
 * a sheet whose top-left cell starts with "*" only supplies the settings version. Every other
 * sheet is cut into row blocks that start at non-empty cells in column 0, and each block becomes a
 * NodeType with subtypes, field descriptors and a parameter map. parseTypesGroupCompact builds the
 * same shape from compact objects, reading SDO and field names from dotted keys. Both paths merge
 * each type's diffuser Type numbers into its group and tag every field with its subtype's first
 * diffuser type.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import jxl.read.biff.BiffException;

import za.co.tellalix.mlm.app.wizards.factoryTester.Compact.FieldCompact;
import za.co.tellalix.mlm.app.wizards.factoryTester.Compact.SubTypeCompact;
import za.co.tellalix.mlm.app.wizards.factoryTester.Compact.TypeCompact;
import za.co.tellalix.mlm.app.wizards.factoryTester.Compact.TypeGroupCompact;
import za.co.tellalix.mlm.app.wizards.factoryTester.Compact.TypesGroupsCompact;
import za.co.tellalix.tools.LharBatchRunner;
import za.co.tellalix.tools.LharXlsReader;
import za.co.tellalix.tools.Ref;

public class NodeTypeXlsParser
{

    /**
     * Header text that marks the plain-parameter columns of a sheet, and the key prefix for extra
     * parameters in subtype parameter maps; values under it are stored as parameters but never
     * become fields to write.
     */
    private static final String strParameter = "Parameter";

    /**
     * Parses a fixed workbook from the working directory; read and format errors are only printed.
     */
    public static void main (String[] args)
    {
        String filename = "LHA MLM Product Test Settings-V04.xls";
        try {
            ConfigurationWrite cw = parseExcelFile(LharXlsReader.read(filename));
            int iTest = 5;
        } catch (BiffException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only for the empty string or a single space, so a cell of two spaces counts as content;
     * a null cell throws.
     */
    private static boolean isCellEmpty (String cell)
    {
        if(cell.startsWith(" ")) {

        }
        if(cell.equals("") || cell.equals(" "))
            return true;
        else
            return false;
    }

    // Heights of the row blocks, each starting at a non-empty cell in the first column
    private static ArrayList<Integer> getColumnWidths (String [][] table){
        ArrayList<Integer> widths = new ArrayList<>();

        int xPos = 0;

        for (int y = 0; y < table.length; y++)
        {
            String cell = table[y][0];

            // Row 0 always opens the first block, so it is skipped; each later non-empty cell
            // closes the block above it, e.g. non-empty cells at rows 0, 3 and 7 give heights 3
            // and 4.
            if(y > 0 && !isCellEmpty(cell)){
                widths.add(y - xPos);
                xPos = y;
            }
        }
        return widths;
    }

    /**
     * Blocks are consecutive from row 0, so heights 3 and 4 give rows 0–2 and 3–6; rows are copied
     * by reference, so each sub-table shares its row arrays with the sheet.
     */
    private static ArrayList<String[][]> getNodeTypeColums(String [][] table){
        ArrayList<Integer> columnWidths = getColumnWidths(table);
        ArrayList<String[][]> columns = new ArrayList<>();

        int offset = 0;
        int width = table[0].length;

        for(int i = 0; i < columnWidths.size(); i++){
            int height = columnWidths.get(i);
            String stringTable[][] = new String[height][width];

            for(int y = 0; y < height; y++)
                stringTable[y] = table[y + offset];

            columns.add(stringTable);

            // Advancing by each height keeps the blocks adjacent, with no gaps or overlaps.
            offset += height;
        }

        return  columns;
    }

    // The version is the entry just before the "end" marker
    private static String getVersionFromColumn(String [] column){
        // Returned when no entry equals "end"; the match is exact and case-sensitive.
        String version = "not found";

        int i = 0;
        for(String s : column) {
            if(s.equals("end"))
                return column[i - 1];

            i++;
        }

        return version;
    }

    /**
     * Sheets are visited in HashMap key order, which is not fixed, so group order in the result
     * can vary between runs; each non-version sheet becomes a group named by its key.
     */
    public static ConfigurationWrite parseExcelFile(HashMap<String,String[][]> file){
        ConfigurationWrite curTest = new ConfigurationWrite();

        Set<String> keySet = file.keySet();
        int nc = 0;
        for(String key : keySet){
            String xlsTable[][] = file.get(key);
            if(xlsTable[0][0].startsWith("*")){
                curTest.curTestSettingsVersion = getVersionFromColumn(xlsTable[0]);
            }
            else {
                NodeTypeGroup nodeTypeGroup = new NodeTypeGroup(key);
                curTest.nodeTypeGroups.add(nodeTypeGroup);

                int nc1 = 5;
                for (String nodeTypeExcelColumn[][] : getNodeTypeColums(xlsTable)) {
                    NodeType nt = parseNodeTypeExcelColumn(nodeTypeExcelColumn);
                    // Each diffuser type is added once, in first-seen order, so the group's list
                    // becomes the union of its types' lists.
                    for (int diffuserType : nt.supportedDiffuserTypes)
                        if (!nodeTypeGroup.supportedDiffuserTypes.contains(diffuserType))
                            nodeTypeGroup.supportedDiffuserTypes.add(diffuserType);

                    nodeTypeGroup.nodeTypes.add(nt);
                }
            }
        }
        return curTest;
    }

    /**
     * Same result shape as parseExcelFile: the numeric version becomes text through string
     * concatenation, each typeGroups entry becomes a group, and each types entry becomes a
     * NodeType.
     */
    public static ConfigurationWrite parseTypesGroupCompact(TypesGroupsCompact typesGroupsCompact)
    {
        int nc = 4;
        ConfigurationWrite curTest = new ConfigurationWrite();
        curTest.curTestSettingsVersion = typesGroupsCompact.version + "";

        for(String typeGroupKey : typesGroupsCompact.typeGroups.keySet())
        {
            TypeGroupCompact typeGroupCompact = typesGroupsCompact.typeGroups.get(typeGroupKey);

            NodeTypeGroup nodeTypeGroup = new NodeTypeGroup(typeGroupKey);
            curTest.nodeTypeGroups.add(nodeTypeGroup);
            for (String typeKey : typeGroupCompact.types.keySet())
            {
                if(typeKey.equals("MLM 24 WBD 2-Vane")){
                    int ni = 5;
                }

                TypeCompact typeCompact = typeGroupCompact.types.get(typeKey);
                int subTypesCount = typeCompact.subTypes.keySet().size();
                NodeType nt = parseNodeTypeCompact(typeCompact, typeKey);

                nodeTypeGroup.nodeTypes.add(nt);
                for (int diffuserType : nt.supportedDiffuserTypes)
                    if (!nodeTypeGroup.supportedDiffuserTypes.contains(diffuserType))
                        nodeTypeGroup.supportedDiffuserTypes.add(diffuserType);
            }
        }
        return curTest;
    }

    // Walks left along the header row to the SDO header ("Name[index]" or "Parameter")
    private static void getDataFieldInfo (String [][] table, int x, int y, Ref<Integer> sdoIndex, Ref<String> sdoName, Ref<Integer> fieldIndex)
    {
        String test = "";
        Boolean found = false;
        Integer counter = 1;
        while(!found)
        {
            // x-- reads the current column before stepping left, so the search starts at the
            // value's own column; a matching header must exist at or left of x in the block's
            // first row.
            test =  table[0][x--];
            if(test.endsWith("]") || test.equals(strParameter))
            {
                found = true;
                if(test.endsWith("]")) {
                    // For a header "Pos[3]" the name is "Pos" and the index 3; a "Parameter"
                    // header leaves sdoIndex unset.
                    sdoName.set(test.split("\\[")[0]);
                    sdoIndex.set(Integer.parseInt(test.split("\\[")[1].replace("]", "")));
                }
                else {
                    sdoName.set(strParameter);
                }
                // Counts the columns stepped past: a header in the value's own column gives 0, a
                // header one column to the left gives 1.
                fieldIndex.set(counter - 1);
            }
            counter++;
        }
    }

    /**
     * Keeps keys prefixed "Parameter" and stores them under the text between the first and second
     * dot, so "Parameter.Gain" becomes "Gain"; a matching key with no dot throws, and keys that
     * collide after stripping keep the last value seen.
     */
    public static HashMap<String, Object> extractExtraParametersFromAllParameters(HashMap<String, Object> allParameters)
    {
        HashMap<String, Object> extraParameters = new HashMap<>();
        for (String key : allParameters.keySet())
        {
            if (key.startsWith(strParameter))
            {
                Object value = allParameters.get(key);
                extraParameters.put(key.split("\\.")[1], value);
            }
        }
        return extraParameters;
    }

    /**
     * The block's top-left cell names the NodeType. Each data row is a subtype named by its cell
     * in column xOffset, and every later non-empty cell becomes a parameter keyed
     * "sdoName.fieldName"; if the cell's header group is not "Parameter", it also becomes a
     * FieldDescriptor to write.
     */
    private static NodeType parseNodeTypeExcelColumn(String [][] table)
    {
        String test = table[0][0];
        NodeType curNodeType = new NodeType(test);

        int curSub = -1;
        int xOffset = 1;
        int yOffset = 1;
        // When the second row has "Edit Enabled" in column 5, the block has an extra header row
        // and leading columns, so data starts at row 2 and subtype names sit in column 5;
        // otherwise data starts at row 1, column 1.
        if (table[1][5].equals("Edit Enabled")) {
            xOffset = 5;
            yOffset = 2;
        }
        for(int y = yOffset; y < table.length; y++)
        {
            for(int x = xOffset; x < table[0].length; x++)
            {
                String cell = table[y][x];

                if(x == xOffset){
                    NodeSubType curSubNodeType = new NodeSubType(cell);
                    curNodeType.subTypes.add(curSubNodeType);
                    curSub++;
                }
                else if(!isCellEmpty(cell)){
                    // Field names and SDO headers both come from the block's own first row.
                    String fieldName = table[0][x];

                    Ref<Integer> sdoIndex = new Ref<>(null);
                    Ref<String> sdoName = new Ref<>(null);
                    Ref<Integer> fieldIndex = new Ref<>(null);

                    Object value = LharBatchRunner.tryParse(table[y][x]);

                    getDataFieldInfo(table, x, y, sdoIndex, sdoName, fieldIndex);
                    if(!sdoName.get().equals(strParameter)) {
                        FieldDescriptor fieldDescriptor = new FieldDescriptor<>();
                        fieldDescriptor.implementation = new Field<>();
                        fieldDescriptor.implementation.sdoName = sdoName.get();
                        fieldDescriptor.name =  fieldName;
                        fieldDescriptor.implementation.sdoIndex = sdoIndex.get();
                        fieldDescriptor.implementation.fieldIndex = fieldIndex.get();
                        fieldDescriptor.value = value;
                        // Parse into test
                        NodeSubType nst = curNodeType.subTypes.get(curSub);
                        nst.fieldsToWrite.add(fieldDescriptor);
                        if (fieldName.equals("Type")) {
                            // The cast requires the Type cell to have parsed as an Integer; the
                            // number is recorded once on the node type and once on the current
                            // subtype.
                            int typeNumber = (Integer) fieldDescriptor.value;
                            if (!curNodeType.supportedDiffuserTypes.contains(typeNumber))
                                curNodeType.supportedDiffuserTypes.add(typeNumber);
                            if (!nst.supportedDiffuserTypes.contains(typeNumber))
                                nst.supportedDiffuserTypes.add(typeNumber);
                        }
                    }
                    // Every non-empty cell, including "Parameter" ones, lands in the subtype's
                    // map, and a repeated header in the same SDO overwrites the earlier value.
                    curNodeType.subTypes.get(curSub).parameters.put(sdoName.get() + "." + fieldName, value);
                }
            }
        }

        // Add supported types to the fieldsToWrite
        for(NodeSubType nst : curNodeType.subTypes) {
            // Each field gets only its subtype's first diffuser type; a subtype that has fields
            // but no Type field has an empty list, so get(0) throws.
            for (FieldDescriptor field : nst.fieldsToWrite)
                if (!field.supportedDiffuserTypes.contains(nst.supportedDiffuserTypes.get(0)))
                    field.supportedDiffuserTypes.add(nst.supportedDiffuserTypes.get(0));
        }

        return curNodeType;
    }


    /**
     * Each field key must hold at least one dot: the part before the first dot is the SDO name and
     * the part after it is the field name, while the indices are copied from the compact field.
     */
    private static NodeType parseNodeTypeCompact(TypeCompact typeCompact, String typeName)
    {

        NodeType curNodeType = new NodeType(typeName);

        for(String subTypeKey : typeCompact.subTypes.keySet())
        {
            SubTypeCompact subTypeCompact = typeCompact.subTypes.get(subTypeKey);
            NodeSubType curSubNodeType = new NodeSubType(subTypeKey);
            curNodeType.subTypes.add(curSubNodeType);

            for(String fieldKey : subTypeCompact.fields.keySet())
            {
                FieldCompact fieldCompact = subTypeCompact.fields.get(fieldKey);

                Object value = fieldCompact.value;
                FieldDescriptor fieldDescriptor = new FieldDescriptor<>();
                fieldDescriptor.implementation = new Field<>();
                fieldDescriptor.implementation.sdoName = fieldKey.split("\\.")[0];
                if(fieldKey.split("\\.").length == 1)
                {
                    int nc = 5;
                }
                fieldDescriptor.name = fieldKey.split("\\.")[1];
                fieldDescriptor.fullName = fieldKey;
                fieldDescriptor.implementation.sdoIndex = fieldCompact.sdoIndex;
                fieldDescriptor.implementation.fieldIndex = fieldCompact.fieldIndex;
                fieldDescriptor.value = fieldCompact.value;
                curSubNodeType.fieldsToWrite.add(fieldDescriptor);

                if (fieldDescriptor.name.equals("Type")) {
                    int typeNumber = (Integer) fieldDescriptor.value;
                    if (!curNodeType.supportedDiffuserTypes.contains(typeNumber))
                        curNodeType.supportedDiffuserTypes.add(typeNumber);
                    if (!curSubNodeType.supportedDiffuserTypes.contains(typeNumber))
                        curSubNodeType.supportedDiffuserTypes.add(typeNumber);
                }

                // The parameter is stored under the full dotted key, matching the
                // "sdoName.fieldName" keys of the spreadsheet path.
                curSubNodeType.parameters.put(fieldKey, value);
            }

            // Add extra pars to params
            for(String key : subTypeCompact.extraPars.keySet())
            {
                Object value = subTypeCompact.extraPars.get(key);
                // The "Parameter." prefix lets extractExtraParametersFromAllParameters recover
                // these entries by key.
                curSubNodeType.parameters.put(strParameter + "." + key, value);
            }
        }

        // Add supported types to the fieldsToWrite
        for(NodeSubType nst : curNodeType.subTypes) {
            for (FieldDescriptor field : nst.fieldsToWrite)
                if (!field.supportedDiffuserTypes.contains(nst.supportedDiffuserTypes.get(0)))
                    field.supportedDiffuserTypes.add(nst.supportedDiffuserTypes.get(0));
        }
        return curNodeType;
    }
}
